/*
 * Stand-in for the Airpush ad service: only the members the app calls. It logs what it is asked
 * and shows no ad.
 */
package com.NfGxhFa.GJfAbNF116840;

import android.content.Context;
import android.util.Log;

public class Airpush {

	private static final String TAG = "Airpush";

	public Airpush(Context context) {
		Log.i(TAG, "created for " + context.getPackageName());
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification test=" + test);
	}

	public void startIconAd() {
		Log.i(TAG, "startIconAd");
	}
}
