/*
 * Checks the app's two entry points under Robolectric: the launcher activity must ask for the
 * live-wallpaper preview of MusicPentagram and finish, and a boot broadcast must reach its
 * receiver. Both are judged by the intents started and by lines logged under fixed tags.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 and 2: the launcher icon and the boot broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensThePreviewOfTheServiceAndFinishes() {
		// setup takes the activity through create, start and resume, so its startup work has run.
		MyWallpaperPicker picker = Robolectric.buildActivity(MyWallpaperPicker.class).setup().get();

		Intent asked = shadowOf(picker).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, asked.getAction());
		ComponentName service = asked.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(new ComponentName(picker, MusicPentagram.class), service);
		assertTrue(picker.isFinishing());
		// Exactly one icon-ad call must be logged.
		assertEquals(1, ShadowLog.getLogsForTag("Airpush").stream().filter(l -> l.msg.equals("startIconAd")).count());
	}

	@Test
	public void bootBroadcastReachesTheReceiverWhichLoadsTheNotificationAd() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before counting; exactly one
		// line under the tag must appear.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ShadowLog.getLogsForTag("AdController").size());
	}
}
