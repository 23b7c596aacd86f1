/*
 * Starts the given intent from the given activity, adding no flags of its own.
 */
package com.mivorio.dev614544.app601320;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher {
    private ActivityLauncher() {}

    static void launch(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
