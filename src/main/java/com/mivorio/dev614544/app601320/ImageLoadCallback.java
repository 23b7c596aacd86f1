package com.mivorio.dev614544.app601320;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded photo on its view, unless the view has been given another file meanwhile.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadCallback(final ImageView view, final String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(final BitmapDrawable drawable) {
        // The view's tag names the file it now waits for.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
