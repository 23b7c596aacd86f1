package com.mivorio.dev614544.app601320;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market219495 {

    public void runIntent(Context context) {
        Resources res = context.getApplicationContext().getResources();
        String sublink = res.getString(R.string.Market219495_sublink);
        
        if (DeviceChecks.isAmazonDevice()) {
        	String appId = DeviceChecks.getAmazonAppId(sublink);

        	// An empty app id cannot form a link, so a toast is shown instead.
        	if (appId.length() > 0) {
		        final String sAppUrl = "amzn://apps/" + appId;
		        final String sAppWebUrl = "http://www.amazon.com/gp/mas/dl/" + appId;
		         
		        DeviceChecks.openMarketUrl(context, sAppUrl, sAppWebUrl);
        	} else {
				// amazon sublink is empty, so issue alert toast
				
	            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        	}

        } else if (DeviceChecks.usesMarketOverride()) {
        	String appId = DeviceChecks.getMarketOverrideUrl(
        			context, sublink);

        	// A null or empty override does nothing, with no toast.
        	if (appId != null && !appId.equals("")) {
                DeviceChecks.openMarketUrl(context, appId, appId);
        	}
        } else {
        	String urlPrefix = "";
        	if (sublink.startsWith("details?")) {
        		urlPrefix = "http://play.google.com/store/apps/";
        	} else if (sublink.startsWith("developer?")) {
        		urlPrefix = "http://play.google.com/store/apps/";
        	} else if (sublink.startsWith("dev?")) {
        		urlPrefix = "https://play.google.com/store/apps/";
        	} else {
        		urlPrefix = "http://play.google.com/store/";
        	}

            DeviceChecks.openMarketUrl(context, "market://" + sublink,
            	urlPrefix + sublink);
        }
    }
}
