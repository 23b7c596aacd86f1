/*
 * Turns a dp value into pixels once, in the constructor; RecyclerView then asks getItemOffsets for
 * each item's offsets.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives every item the same spacing on each side.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(final Context context, final float dp) {
        // Rounded to the nearest pixel: 4 dp at xhdpi (density 2) gives 8.
        spacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Neighbouring items are therefore twice the spacing apart, and the outer edges once.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
