/*
 * STAND-IN for an ad network's interstitial, which is not rebuilt here. Its ad is ready once
 * loadAd() ran and draws nothing when shown. The network's callbacks, onAdClosed and onAdFinished,
 * are played by whoever drives this stand-in.
 */
package com.mivorio.dev614544.app601320;

import android.app.Activity;

public class StandInInterstitial extends InterstitialHelperBase {
    private final int adState;
    private boolean ready;

    /**
     * @param adState when the action runs, one of the ActionTiming constants
     */
    public StandInInterstitial(final int adState) {
        this.adState = adState;
    }

    @Override
    protected boolean isAdEnabled() {
        return adEnabled;
    }

    @Override
    protected void loadAd() {
        ready = true;
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected boolean isAdReady() {
        return ready;
    }

    @Override
    protected boolean canShowAd() {
        return isAdEnabled() && isAdReady();
    }

    @Override
    protected boolean tryShowAd(final Activity activity) {
        return canShowAd();
    }
}
