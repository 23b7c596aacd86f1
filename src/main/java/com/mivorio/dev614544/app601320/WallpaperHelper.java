/*
 * Asks the package manager whether some activity resolves the image "Set as" intent or the
 * set-wallpaper intent, and starts the latter. Both checks go through isTaken and the application
 * instance.
 */
package com.mivorio.dev614544.app601320;

import android.app.Activity;
import android.content.Intent;

final class WallpaperHelper {
    private WallpaperHelper() {}

    /**
     * Whether some activity takes ACTION_ATTACH_DATA for images ("Set as").
     */
    static boolean hasSetAsSupport() {
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image/*");
        return isTaken(intent);
    }

    /**
     * Whether some activity takes ACTION_SET_WALLPAPER.
     */
    static boolean hasAlternateWallpaperApp() {
        return isTaken(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    static void openAlternateWallpaperApp(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isTaken(final Intent intent) {
        // Needs MivorioApplication.onCreate to have run; a query with no matches gives false.
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
