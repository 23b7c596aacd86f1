package com.mivorio.dev614544.app601320;

/**
 * When the action handed to InterstitialHelperBase.showAd runs, relative to the ad.
 */
public final class ActionTiming {
    public static final int BEFORE_AD = 0;
    public static final int WITH_AD = 1;
    public static final int AFTER_CLOSE = 2;
    public static final int AFTER_FINISH = 3;

    private ActionTiming() {}
}
