/*
 * Stand-in for the AppBrain ad service: only the members the app calls. It logs what it is asked
 * and shows no ad.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppBrain {

	private static final String TAG = "AppBrain";

	public static void initApp(Context context) {
		Log.i(TAG, "initApp");
	}

	public static Ads getAds() {
		return new Ads();
	}

	public static class Ads {
		public void showInterstitial(Activity activity) {
			Log.i(TAG, "showInterstitial " + activity.getClass().getSimpleName());
		}
	}
}
