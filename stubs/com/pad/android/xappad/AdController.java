/*
 * Stand-in for the notification ad controller: only the members the app calls. It logs what it is
 * asked and shows no notification.
 */
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {

	private static final String TAG = "AdController";
	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadNotification() {
		Log.i(TAG, "loadNotification section=" + sectionId);
	}
}
