/*
 * Makes the abstract DialogPreference concrete, using the two-argument constructor that XML
 * inflation calls; it adds no behavior.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class mDialogPreference extends DialogPreference {
	
	public mDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
