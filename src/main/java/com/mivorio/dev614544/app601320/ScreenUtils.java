/*
 * Screen helpers read from the context's resources: a test on the size class and the display
 * width.
 */
package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.content.res.Configuration;

final class ScreenUtils {
    private ScreenUtils() {}

    static boolean isLargeScreen(final Context context) {
        // Masks out the size class; LARGE and XLARGE both pass, since the constants rise with
        // size.
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen width in pixels.
     */
    static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
