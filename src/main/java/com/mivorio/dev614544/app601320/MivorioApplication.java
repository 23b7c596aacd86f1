/*
 * Keeps the running Application in a static field so code without a Context can still reach it.
 */
package com.mivorio.dev614544.app601320;

import android.app.Application;

public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    /**
     * The running application, set in onCreate.
     */
    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null.
        instance = this;
    }
}
