/*
 * GridLayoutManager that raises the column count on large screens so each column stays near the
 * width it would have across the full screen. Attaching stores the RecyclerView weakly and
 * recomputes from the constructor's count. If the view has no width yet, a one-shot global layout
 * listener repeats the computation after layout. Detaching clears the reference, so later
 * computations return the suggested count.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

@SuppressWarnings({
        "unused",
        "SameParameterValue"
})
public class ColumnGridLayoutManager extends GridLayoutManager {

    // Weak so the manager does not keep a detached RecyclerView alive; it is empty between a
    // detach and the next attach.
    protected WeakReference<RecyclerView> recyclerViewRef;

    protected int spanCount;

    // The count given to the constructor. Each recompute starts from it, so a reattach does not
    // adapt an already adapted count again.
    protected final int suggestedSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
        this.suggestedSpanCount = spanCount;
    }

    protected final int computeSpanCount(int suggestedCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return suggestedCount;
        }
        int recyclerWidth = recyclerView.getWidth();
        // Width 0 means the view is not laid out yet, so the listener defers the real computation
        // until it is.
        if (recyclerWidth == 0) {
            recyclerView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return suggestedCount;
        }
        Context context = recyclerView.getContext();
        if (ScreenUtils.isLargeScreen(context)) {
            int optimalSpanCount = suggestedCount;
            int minDelta = Integer.MAX_VALUE;
            int previousDelta = Integer.MAX_VALUE;
            // The target is the column width when the suggested count spans the whole screen.
            // Counts from suggested to suggested+8 are tried, and the one whose column width is
            // nearest wins; the loop stops once the difference grows. Example: screen 1200 and
            // suggested 3 give target 400; a 1000-wide list gives 333 (delta 67) at 3 and 250
            // (delta 150) at 4, so 3 is returned.
            int targetItemWidth = ScreenUtils.getScreenWidth(context) / suggestedCount;
            for (int i = 0; i < 9; i += 1) {
                int spanCount = suggestedCount + i;
                int eachItemWidth = recyclerWidth / spanCount;
                int delta = Math.abs(eachItemWidth - targetItemWidth);
                if (delta < minDelta) {
                    minDelta = delta;
                    optimalSpanCount = spanCount;
                } else if (delta > previousDelta) {
                    break;
                }
                previousDelta = delta;
            }
            return optimalSpanCount;
        } else {
            return suggestedCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<RecyclerView>(view);
        int newSpanCount = computeSpanCount(this.suggestedSpanCount);
        setSpanCount(newSpanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the field in step with the count in use.
        this.spanCount = spanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView view) {
            this.recyclerView = view;
        }

        @Override
        public final void onGlobalLayout() {
            // Removing itself first makes the listener run once; removeOnGlobalLayoutListener
            // exists only from JELLY_BEAN, so older versions use the deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Expects the RecyclerView to still use a GridLayoutManager, or the cast throws; if
            // the width is still 0, another listener is registered.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int newSpanCount = computeSpanCount(suggestedSpanCount);
            layoutManager.setSpanCount(newSpanCount);
        }

    }
}
