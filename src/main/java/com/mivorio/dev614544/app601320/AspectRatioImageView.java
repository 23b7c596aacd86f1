/*
 * ImageView that sizes itself from its drawable's aspect ratio, fitting the available width, the
 * height or both, as chosen by a flags attribute. onMeasure can first shrink the space the parent
 * offers to a fraction of a chosen ancestor's size. It then passes adjusted measure specs to
 * ImageView's onMeasure. With no drawable, no flag or a non-positive intrinsic size, the parent's
 * specs pass through unchanged.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    /**
     * Set from bits 0x1 and 0x2 of the flags attribute: width drives height, height drives width,
     * or with both the drawable is fitted inside the available box.
     */
    private final boolean  matchWidth;
    private final boolean  matchHeight;
    private final double   heightRatio;
    private final double   widthRatio;
    private final int      referenceId;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray holds values from XML and the default style and must be recycled after
        // reading, as done below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        int flags = a.getInt(R.styleable.AspectRatioImageView_flags, 0);
        matchWidth  = (flags & 0x1) == 0x1; // 0b001
        matchHeight = (flags & 0x2) == 0x2; // 0b010
        // -1 means no reference ancestor.
        referenceId = a.getResourceId(R.styleable.AspectRatioImageView_referenceId, -1);
        widthRatio  = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int pw = getPaddingLeft() + getPaddingRight();
        int ph = getPaddingTop()  + getPaddingBottom();

        double availableWidth  = MeasureSpec.getSize(widthMeasureSpec)  - pw;
        double availableHeight = MeasureSpec.getSize(heightMeasureSpec) - ph;

        // The ancestor is looked up only when an id is set and at least one ratio differs from
        // 1.0.
        if (referenceId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
            // Walk up the view hierarchy to the ancestor with the reference id.
            View target = getParent() instanceof View ? (View)getParent() : null;
            while (target != null && target.getId() != referenceId) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            if (target != null) {
                ViewGroup.LayoutParams tlp = target.getLayoutParams();

                if (tlp != null) {
                    // A positive fixed layout size is used directly; MATCH_PARENT and WRAP_CONTENT
                    // are negative, so the ancestor's last measured size is used instead.
                    double cw = tlp.width > 0 ? tlp.width : target.getMeasuredWidth();

                    // Example: an ancestor 1000 wide, widthRatio 0.5 and 20 px of horizontal
                    // padding give a cap of 480, so an available width of 600 becomes 480 while
                    // 400 stays.
                    cw = widthRatio * cw - pw;

                    double ch = tlp.height > 0
                              ? heightRatio * tlp.height - ph
                              : heightRatio * target.getMeasuredHeight() - ph;

                    // A cap only shrinks; a non-positive cap, as from an ancestor not yet
                    // measured, leaves the parent's size alone.
                    if (cw > 0.0 && availableWidth > cw) availableWidth = cw;
                    if (ch > 0.0 && availableHeight > ch) availableHeight = ch;
                }
            }
        }

        Drawable d = getDrawable();

        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (matchWidth && matchHeight) {
            double w = d.getIntrinsicWidth();
            double h = d.getIntrinsicHeight();

            // Scale by the tighter ratio so the drawable fits both ways: 300x300 available and a
            // 200x100 drawable give r = min(1.5, 3) = 1.5, so 300x150 plus padding, both EXACTLY;
            // adding 0.5 before the cast rounds to nearest.
            if (w > 0.0 && h > 0.0) {
                double r = Math.min(Math.abs(availableWidth / w), Math.abs(availableHeight / h));

                w *= r;
                h *= r;

                super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int)(w + 0.5) + pw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(h + 0.5) + ph, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (matchWidth) {
            double w = d.getIntrinsicWidth();
            if (w > 0.0) {
                // Width is the available width, capped as above, and height follows. Example:
                // available width 300 and a 200x100 drawable give 150 plus vertical padding.
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int)(0.5 + availableWidth) + pw, wMode),
                    MeasureSpec.makeMeasureSpec(
                        (int)(0.5 + availableWidth * d.getIntrinsicHeight() / w) + ph,
                        MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (matchHeight) {
            double h = d.getIntrinsicHeight();
            if (h > 0.0) {
                // Mirror of the width case: height keeps the parent's mode and width follows, e.g.
                // available height 100 and a 200x100 drawable give width 200 plus horizontal
                // padding.
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(
                        (int)(0.5 + availableHeight * d.getIntrinsicWidth() / h) + pw,
                        MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)(0.5 + availableHeight) + ph, hMode));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
