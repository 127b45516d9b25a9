/*
 * Starts the ad library's push notifications and icon ad, then finishes itself and opens the
 * system live-wallpaper picker. From API 16 the picker goes straight to this wallpaper's preview.
 * Older versions open the general chooser with a toast naming the app to pick. When the picker
 * returns, whatever the result, this activity finishes.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.NfGxhFa.GJfAbNF116840.Airpush;

public class MyWallpaperPicker extends Activity
{
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Airpush airpush = new Airpush(getApplicationContext());
        airpush.startPushNotification(false);
        airpush.startIconAd();      

        launchMain();
    }
    

    public void launchMain() 
    {   	
        finish();       
        Intent intent = new Intent();
        
        // API 16 and up. The extra names this wallpaper service so the system opens its preview.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER); 
			// Package and full class name of the wallpaper service class, combined into the
			// component the preview should show.
			String pkg = MusicPentagram.class.getPackage().getName(); 
			String cls = MusicPentagram.class.getCanonicalName(); 
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName( pkg, cls )); 			 
	    }
	    else //older versions
	    {
	    	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);    
	    	Resources res = getResources();
	    	// Toast text is the prefix, the app name and the suffix joined with no separators.
	    	String myToastText = res.getString(R.string.picker_toast_prefix) + res.getString(R.string.app_name) + res.getString(R.string.picker_toast_suffix);	    	
	    	Toast toast=Toast.makeText(this, myToastText , Toast.LENGTH_LONG);
	 		toast.show();
	    }  	
        startActivityForResult(intent,0);        
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        // Closes this activity whatever the picker returned.
        finish();
    }

}
