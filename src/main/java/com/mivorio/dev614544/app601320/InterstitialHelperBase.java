/*
 * Base class for interstitial ad helpers, which decides when a caller's action runs relative to
 * the ad according to getAdState. showAd stores the action and may run it at once. Otherwise
 * onAdClosed or onAdFinished, called by subclasses, run it later, and each of these paths notifies
 * AdHelper.onInterstitialHandled. The static fields are shared by all helpers and by the nested
 * audio receiver.
 */
package com.mivorio.dev614544.app601320;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	static boolean awaitingAudio = false;
    static AudioItem lastAudioItem;
    static Context appContext = null;
    static AudioServiceReceiver audioReceiver;
	
	private Runnable pendingAction;
	/**
	 * Clears the action after running it, so it runs at most once per showAd call.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}
	
	boolean adEnabled = true;
	
	/**
	 * With BEFORE_AD or WITH_AD timing, or when canShowAd is false, the action runs here. With
	 * AFTER_CLOSE or AFTER_FINISH timing and canShowAd true, it waits for the matching callback.
	 * The result of canShowAd is returned to the caller.
	 */
	public final boolean showAd(Runnable runnable) {
		pendingAction = runnable;
		
		if (getAdState() == ActionTiming.BEFORE_AD) {
			// the action runs before any ad is shown
			runPendingAction();
			AdHelper.onInterstitialHandled();
		}
		
		boolean shown = canShowAd();
		if (!shown || getAdState() == ActionTiming.WITH_AD) {
			// no ad will be shown, or the action runs alongside it
			runPendingAction();
			AdHelper.onInterstitialHandled();
		}
		
		return shown;
	}
	
	protected abstract boolean isAdEnabled();
	protected abstract void loadAd();
	protected abstract int getAdState();
	protected abstract boolean isAdReady();
	protected abstract boolean canShowAd();	
	protected abstract boolean tryShowAd(Activity activity);

	protected void onAdDismissed() {
		
	}
	
	protected final void onAdClosed() {
		if (getAdState() == ActionTiming.AFTER_CLOSE || getAdState() == ActionTiming.AFTER_FINISH) {
			runPendingAction();
		}
		
		AdHelper.onInterstitialHandled();
	}
	
	protected final void onAdFinished() {
		if (getAdState() == ActionTiming.AFTER_FINISH) {
			runPendingAction();
		}
		
		AdHelper.onInterstitialHandled();
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				String statusString = intent.getStringExtra("");
				
				// On a Paused status while awaitingAudio is set, stores the intent's audio item in
				// lastAudioItem and clears the flag. The other states are ignored.
				switch (AudioPlayback.State.valueOf(statusString)) {
				
	            case Paused:
	            	if (awaitingAudio) {
	                    	lastAudioItem = 
	                    		intent.getParcelableExtra("");
		                awaitingAudio = false;
	            	}	                
	                break;
	
	                case Stopped:
		            case Preparing:
		            case Playing:
		             	break;
				}
			}
		}
	}
}
