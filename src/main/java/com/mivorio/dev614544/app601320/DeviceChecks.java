package com.mivorio.dev614544.app601320;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

final class DeviceChecks {
    private static final String DETAILS_PREFIX = "details?id=";

    private DeviceChecks() {}

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Amazon devices manage the wallpaper themselves, so the app offers no wallpaper action there.
     */
    static boolean isWallpaperDisabled() {
        return isAmazonDevice();
    }

    /**
     * "details?id=PKG" gives "android?p=PKG"; any other sublink has no Amazon id and gives "".
     */
    static String getAmazonAppId(final String sublink) {
        if (sublink.startsWith(DETAILS_PREFIX)) {
            return "android?p=" + sublink.substring(DETAILS_PREFIX.length());
        }
        return "";
    }

    static boolean usesMarketOverride() {
        return marketOverride(MivorioApplication.getInstance()).length() > 0;
    }

    /**
     * The override store address followed by the sublink, or "" when no override is set.
     */
    static String getMarketOverrideUrl(final Context context, final String sublink) {
        final String address = marketOverride(context);
        return address.length() > 0 ? address + sublink : "";
    }

    private static String marketOverride(final Context context) {
        return context.getString(R.string.market_override_url);
    }

    /**
     * Opens url, or webUrl when no app takes url. If neither opens, the user is told so.
     */
    static void openMarketUrl(final Context context, final String url, final String webUrl) {
        try {
            context.startActivity(viewIntent(url));
        } catch (final ActivityNotFoundException e) {
            try {
                context.startActivity(viewIntent(webUrl));
            } catch (final ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Intent viewIntent(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
