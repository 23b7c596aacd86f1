/*
 * RecyclerView that removes its adapter each time it is detached from the window.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The true flag makes swapAdapter remove and recycle the current views; after reattaching, the
     * list stays empty until a caller sets an adapter again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drop the adapter so that its view holders are released as well.
        swapAdapter(null, true);
    }
}
