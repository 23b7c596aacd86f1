/*
 * STAND-IN for the ad network, which is not rebuilt here: it serves no ad. A banner request
 * hides the layout that would hold the banner, and a handled interstitial needs nothing done.
 */
package com.mivorio.dev614544.app601320;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev614544.app601320.ads.AdPlacement;

public final class AdHelper {
    private AdHelper() {}

    public static void loadBanner(final Activity activity, final LinearLayout adLayout, final AdPlacement placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void onInterstitialHandled() {
    }
}
