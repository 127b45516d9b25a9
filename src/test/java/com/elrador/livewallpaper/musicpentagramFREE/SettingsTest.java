/*
 * Drives the settings activity as a user would: each test opens it fresh with external storage
 * mounted, clicks entries through the screen's list, answers the colour dialog and the photo
 * request, then checks the values stored in the "Settings" preferences and the dialog or toast
 * shown. Photo results are fed back with receiveResult against the intent the activity itself
 * started, so the result reaches that request. The failure cases checked leave no photo path
 * stored.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 13: the settings screen, colour and photo picking, and Back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MusicPentagramSettings settings;
	private SharedPreferences prefs;

	@Before
	public void openSettings() {
		// Mounted by default so a picked photo can be written; one test unmounts it to reach the
		// error path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = Robolectric.buildActivity(MusicPentagramSettings.class).setup().get();
		// The preferences the settings screen writes, read back to check stored values.
		prefs = settings.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	/**
	 * Finds the list position whose item is this key's preference, compared by identity, and
	 * clicks it as the list would; an unknown key clicks nothing. Idling the main looper then runs
	 * any work the click posted, such as showing a dialog.
	 */
	private void click(String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(settings.getListView(), null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenHoldsEverySettingWithItsDefaultAndTheAboutText() {
		String[] keys = { "musicpentagram_background_type_name", "musicpentagram_background_color1_name",
				"musicpentagram_background_color2_name", "musicpentagram_background_picture_enable_name",
				"musicpentagram_background_picture_name", "musicpentagram_backbitmap_enable_name",
				"musicpentagram_backbitmap_number_name", "musicpentagram_backbitmap_speed_name",
				"musicpentagram_backbitmap_enable_random_color_name", "musicpentagram_backbitmap_color_name",
				"musicpentagram_offset_enable_name", "musicpentagram_foreground_enable_name",
				"musicpentagram_foreground_number_name", "musicpentagram_foreground_density_name",
				"musicpentagram_foreground_ttl_name", "musicpentagram_foreground_size_name",
				"musicpentagram_enable_overlay_name", "musicpentagram_overlay_instrument_keyname" };
		// Each key must have a preference on the screen.
		for (String key : keys) {
			assertNotNull(key, settings.findPreference(key));
		}
		// Read with a null fallback, so these pass only if opening the screen stored the defaults:
		// type 4 and a size that parses to 0.5.
		assertEquals("4", prefs.getString("musicpentagram_background_type_name", null));
		assertEquals(0.5f, Float.parseFloat(prefs.getString("musicpentagram_foreground_size_name", null)), 0);

		// The about entry opens an alert whose message is the about text.
		click("about");
		assertEquals(settings.getString(R.string.about_dialog_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void colourEntriesStoreThePickedOrTheDefaultColour() {
		String[] keys = { "musicpentagram_background_color1_name", "musicpentagram_background_color2_name", "musicpentagram_backbitmap_color_name" };
		// The same dialog serves all three colour keys, each storing under its own key.
		for (String key : keys) {
			click(key);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(settings.getString(R.string.settings_bg_color_dialog), shadowOf(dialog).getTitle());
			View picker = shadowOf(dialog).getView();
			// Half way across is cyan; the middle row has full saturation and value.
			MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 2f, 0);
			picker.dispatchTouchEvent(touch);
			// Confirm stores the picked colour; idling lets the dismissal finish before isShowing
			// is checked.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(key, 0xFF00FFFF, prefs.getInt(key, 0));
			assertFalse(dialog.isShowing());
		}
		// The other button stores the dialog's default, black for colour 1.
		click("musicpentagram_background_color1_name");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF000000, prefs.getInt("musicpentagram_background_color1_name", 0));
	}

	/**
	 * An opaque one-colour PNG of the given size in a temporary file.
	 */
	private File image(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Clicks the picture entry and returns the intent it started for a result; each call makes a
	 * new request.
	 */
	private Intent askForPhoto() {
		click("musicpentagram_background_picture_name");
		return shadowOf(settings).getNextStartedActivityForResult().intent;
	}

	/**
	 * Answers that request with RESULT_OK and the file's Uri, or with no data at all when file is
	 * null.
	 */
	private void pick(File file) {
		shadowOf(settings).receiveResult(askForPhoto(), Activity.RESULT_OK, file == null ? null : new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void pickedPhotoIsSavedCoveringTheWallpaperSize() throws Exception {
		Intent chooser = askForPhoto();
		// The chooser wraps the real request, a GET_CONTENT for any image type.
		Intent asked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());

		pick(image(400, 600));
		String path = prefs.getString("musicpentagram_background_picture_name", null);
		// Whatever the picked file is called, it is saved as music_wallpaper.jpeg on external
		// storage and that absolute path is stored.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "music_wallpaper.jpeg").getAbsolutePath(), path);
		Bitmap saved = BitmapFactory.decodeFile(path);
		// A portrait photo takes the width ratio: 1440 / 400 = 3.6.
		assertEquals(ShadowSizedWallpaperManager.DESIRED_WIDTH, saved.getWidth());
		// 2160 is 600 × 3.6; the height ratio 1280 / 600 ≈ 2.13 is smaller, so scaling by the
		// larger ratio leaves both sides at or above the desired 1440 x 1280.
		assertEquals(2160, saved.getHeight());
		// Success is reported with the file_saved toast.
		assertEquals(settings.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noDataNoPathNoImageNoWriteOrNoStorageSaveNothing() throws Exception {
		// No data gives the no-photo toast, compared here as English text.
		pick(null);
		assertEquals("No photo picked", ShadowToast.getTextOfLatestToast());

		File notImage = File.createTempFile("notes", ".txt");
		Files.write(notImage.toPath(), "not a picture".getBytes());
		pick(notImage);
		assertFalse(prefs.contains("musicpentagram_background_picture_name"));

		// A provider whose answer holds no file path: the file-path column with no row, or a row without it.
		Robolectric.setupContentProvider(PathlessProvider.class, "photos");
		// Both Uris reach PathlessProvider through the photos authority, and the last segment
		// picks the one column it answers with.
		for (String column : new String[] { "_data", "title" }) {
			shadowOf(settings).receiveResult(askForPhoto(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/" + column)));
		}
		assertFalse(prefs.contains("musicpentagram_background_picture_name"));

		// The JPEG cannot be written where a folder takes the place of the empty file made above.
		File saved = new File(Environment.getExternalStorageDirectory(), "music_wallpaper.jpeg");
		assertTrue(saved.delete() && saved.mkdir());
		pick(image(400, 600));
		assertFalse(prefs.contains("musicpentagram_background_picture_name"));
		// The folder is removed so the last case fails only because storage is unmounted.
		assertTrue(saved.delete());

		// Unmounted storage must show error_creating_file and store nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pick(image(400, 600));
		assertEquals(settings.getString(R.string.error_creating_file), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("musicpentagram_background_picture_name"));
	}

	/** Answers with the one column that the Uri's last segment names, and a row unless that is the file path. */
	public static class PathlessProvider extends ContentProvider {
		/**
		 * Returning true marks the provider ready for queries.
		 */
		@Override public boolean onCreate() { return true; }
		/**
		 * Projection, selection and order are ignored; the Uri alone decides the answer.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { uri.getLastPathSegment() });
			if (!uri.getLastPathSegment().equals("_data")) cursor.addRow(new Object[] { "photo" });
			return cursor;
		}
		/**
		 * The remaining operations answer null or zero and change nothing.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void backShowsTheInterstitialAndFinishes() {
		// Back is expected to log a showInterstitial call under the ad tag and then finish the
		// activity.
		settings.onBackPressed();
		assertTrue(ShadowLog.getLogsForTag("AppBrain").stream().anyMatch(l -> l.msg.startsWith("showInterstitial")));
		assertTrue(settings.isFinishing());
	}
}
