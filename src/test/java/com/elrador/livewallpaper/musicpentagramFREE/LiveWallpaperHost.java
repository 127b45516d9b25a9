/*
 * The start: runs the app as Android would, under Robolectric. The launcher icon opens the preview,
 * then the wallpaper runs on a stand-in surface while a finger drags and the home screen scrolls;
 * the frames it draws are written to target/frames. Not picked up by the test run; the README names
 * the command that starts it.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperHost {

	@Test
	public void run() throws Exception {
		MyWallpaperPicker picker = Robolectric.buildActivity(MyWallpaperPicker.class).setup().get();
		Intent asked = shadowOf(picker).getNextStartedActivity();
		System.out.println("launcher asked for " + asked.getAction() + " naming " + asked.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		RuntimeEnvironment.getApplication().getSharedPreferences(MusicPentagram.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("musicpentagram_enable_overlay_name", true)
				.putString("musicpentagram_overlay_instrument_keyname", "1")
				.putBoolean("musicpentagram_offset_enable_name", true)
				.commit();
		WallpaperHost host = new WallpaperHost();
		File dir = new File("target/frames");
		host.run(15000);
		System.out.println(host.save(dir, "1-rising-notes"));
		host.drag(100, 300, 620, 900, 40);
		System.out.println(host.save(dir, "2-finger-trail"));
		host.scroll(1f);
		host.run(500);
		System.out.println(host.save(dir, "3-scrolled"));
	}
}
