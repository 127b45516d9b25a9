/*
 * Checks what the wallpaper engine draws and how its notes move. Each test writes preferences,
 * lets WallpaperHost advance the main looper, then reads pixels of the last posted 720 x 1280
 * frame or the engine's private fields by reflection. Several tests keep one host across cases, so
 * a preference written between runs reaches the running engine within the next 50 ms, and each
 * case starts from the notes and scroll offset the previous one left. Photos and note columns span
 * the 1440 x 1280 desired size, twice the frame's width, which is why a full scroll shifts things
 * by 720 px.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3 to 9: the engine as the service creates it, running on the host's stand-in surface. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Opaque ARGB colours used as background and tint settings, so frames can be checked channel
	 * by channel.
	 */
	private static final int BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;
	/**
	 * The preferences file the service reads; each write is committed before the host runs, so the
	 * value is in place for the engine's next frame.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MusicPentagram.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	/**
	 * Returns the engine's own object, not a copy, so an array fetched once shows later updates;
	 * the result type comes from the assignment, and a wrong type fails with ClassCastException
	 * there.
	 */
	private static <T> T field(WallpaperHost host, String name) {
		return ReflectionHelpers.getField(host.engine, name);
	}

	/**
	 * Compares red, green and blue only and allows the largest channel gap to be 6; for BLUE
	 * against 0xFF0305F9 the gaps are 3, 5 and 6, so it passes, and alpha is never compared.
	 */
	private static void assertNear(String what, int expected, int actual) {
		int diff = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
		assertTrue(what + String.format(": expected %08X, was %08X", expected, actual), diff <= 6);
	}

	/** A picture of the desired size, its left half one colour and its right half another, on the SD card. */
	private static File picture(int left, int right) throws Exception {
		// Made at the 1440 x 1280 desired size; the loop repaints columns 720 to 1439, so with the
		// same colour for both halves the whole picture is that colour.
		Bitmap bitmap = Bitmap.createBitmap(ShadowSizedWallpaperManager.DESIRED_WIDTH, ShadowSizedWallpaperManager.DESIRED_HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(left);
		for (int x = bitmap.getWidth() / 2; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) bitmap.setPixel(x, y, right);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fixed name, so a second call in one test replaces the first picture.
		File file = new File(Environment.getExternalStorageDirectory(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void eachBackgroundTypeFillsFromTheTwoColoursAtOnce() {
		// The rising notes are switched off so only the background lands on the sampled pixels.
		prefs.edit().putInt("musicpentagram_background_color1_name", BLUE).putInt("musicpentagram_background_color2_name", GREEN)
				.putBoolean("musicpentagram_backbitmap_enable_name", false).commit();
		WallpaperHost host = new WallpaperHost();
		// type, then a point of colour 1 and a point of colour 2 (or of colour 1 again for a solid fill)
		int[][] cases = { { 1, 0, 0, 719, 1279 }, { 2, 0, 0, 0, 1279 }, { 3, 0, 640, 719, 640 }, { 4, 719, 0, 0, 1279 },
				{ 5, 360, 640, 0, 0 }, { 6, 0, 640, 360, 0 }, { 7, 360, 0, 0, 640 }, { 9, 0, 0, 719, 1279 } };
		// One host serves every case, so each type is written while the engine runs and must show
		// within 50 ms. Sampling opposite points shows the direction: type 2 has colour 1 at (0,
		// 0) and colour 2 at (0, 1279), a top-to-bottom blend, and type 3 the same along the
		// middle row from left to right.
		for (int[] c : cases) {
			prefs.edit().putString("musicpentagram_background_type_name", String.valueOf(c[0])).commit();
			host.run(50);
			// Types 1 and 9 are expected to fill with colour 1 alone, so both points must be BLUE.
			boolean solid = c[0] == 1 || c[0] == 9;
			assertNear("type " + c[0] + " colour 1", BLUE, host.frame().getPixel(c[1], c[2]));
			assertNear("type " + c[0] + " colour 2", solid ? BLUE : GREEN, host.frame().getPixel(c[3], c[4]));
		}
	}

	@Test
	public void photoReplacesTheGradientUnlessItDoesNotDecode() throws Exception {
		// A one-colour picture, so any pixel of the frame must be yellow whatever part of the
		// photo is shown.
		File photo = picture(Color.YELLOW, Color.YELLOW);
		prefs.edit().putString("musicpentagram_background_picture_name", photo.getPath())
				.putBoolean("musicpentagram_background_picture_enable_name", true).commit();
		WallpaperHost host = new WallpaperHost();
		host.run(50);
		assertNear("photo", Color.YELLOW, host.frame().getPixel(360, 640));

		// A file that exists but does not decode as an image, given to the engine while it runs.
		File notPhoto = new File(photo.getParent(), "notes.txt");
		Files.write(notPhoto.toPath(), "not a picture".getBytes());
		prefs.edit().putString("musicpentagram_background_picture_name", notPhoto.getPath()).commit();
		host.run(50);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_photo_picked), ShadowToast.getTextOfLatestToast());
		// The default diagonal gradient from black at the top right to red at the bottom left.
		assertNear("gradient", Color.BLACK, host.frame().getPixel(719, 0));
		// No type or colour was written in this test, so these corners show the engine's default
		// background.
		assertNear("gradient", Color.RED, host.frame().getPixel(0, 1279));
	}

	@Test
	public void risingNotesClimbSwayAndComeBackAtTheBottomTinted() {
		// A solid type 1 background with the finger trail off; colours() treats black as
		// background, so this test relies on the default colour 1 being black.
		prefs.edit().putString("musicpentagram_background_type_name", "1").putBoolean("musicpentagram_foreground_enable_name", false).commit();
		WallpaperHost host = new WallpaperHost();
		// Cloned because field returns the array the engine keeps writing into.
		float[] before = ((float[]) field(host, "mBackBitmapY")).clone();
		host.run(300);
		float[] after = field(host, "mBackBitmapY");
		// Notes within 100 px of the top are skipped, since in 300 ms they may pass the top and
		// restart at the bottom, which would break the 30 px rise, checked to within 3 px.
		for (int i = 0; i < 40; i++) {
			// Speed 2 is 2 px every 20 ms: 30 px in 300 ms, whatever the loop's own rate.
			if (before[i] > 100) assertEquals("note " + i, 30, before[i] - after[i], 3);
		}

		// A long run, so notes have climbed off the top and been placed again before their values
		// are read.
		host.run(14000);
		// Each note is expected near the line x = slope × (y − base) + column, with the slope
		// within ±0.5 and the column anywhere across the 1440 px desired width, not only the 720
		// px frame.
		float[] slope = field(host, "mBackBitmapX1"), column = field(host, "mBackBitmapX2"), x = field(host, "mBackBitmapX"), y = field(host, "mBackBitmapY"), base = field(host, "mBackBitmapY2");
		boolean sways = false;
		for (int i = 0; i < 40; i++) {
			assertTrue("respawned " + i, Math.abs(slope[i]) <= 0.5f && column[i] >= 0 && column[i] < ShadowSizedWallpaperManager.DESIRED_WIDTH);
			// Passes once any note strays more than 1 px from its straight line, which is the
			// sway.
			sways |= Math.abs(x[i] - (slope[i] * (y[i] - base[i]) + column[i])) > 1;
		}
		assertTrue(sways);
		// Random tints must give more than five distinct non-black colours among the sampled
		// pixels.
		assertTrue("random tints", colours(host.frame()).size() > 5);

		// With random colour off and a GREEN tint, a further 14 s run gives the notes time to come
		// back with the fixed tint.
		prefs.edit().putBoolean("musicpentagram_backbitmap_enable_random_color_name", false).putInt("musicpentagram_backbitmap_color_name", GREEN).commit();
		host.run(14000);
		Set<Integer> tints = colours(host.frame());
		assertTrue(tints.size() > 0);
		// The tint multiplies the white clef and adds 1 to blue.
		for (int tint : tints) assertTrue(String.format("%08X", tint), Color.red(tint) == 0 && Color.blue(tint) <= 1);
	}

	/** The colours drawn over the black background. */
	private static Set<Integer> colours(Bitmap frame) {
		// Samples every second column and row, a quarter of the pixels; only exact black is left
		// out, so anti-aliased edges count as colours too.
		Set<Integer> found = new HashSet<>();
		for (int x = 0; x < frame.getWidth(); x += 2) {
			for (int y = 0; y < frame.getHeight(); y += 2) {
				if (frame.getPixel(x, y) != Color.BLACK) found.add(frame.getPixel(x, y));
			}
		}
		return found;
	}

	/**
	 * The engine clears a note's slot to null once it expires, so the count is the notes still
	 * alive.
	 */
	private static int count(Bitmap[] notes) {
		int n = 0;
		for (Bitmap note : notes) if (note != null) n++;
		return n;
	}

	@Test
	public void dragLeavesATrailThatDriftsFadesAndExpiresWhileTapsLeaveNone() {
		prefs.edit().putString("musicpentagram_foreground_number_name", "5").putString("musicpentagram_foreground_ttl_name", "2000").commit();
		WallpaperHost host = new WallpaperHost();
		Bitmap[] notes = field(host, "mForegroundBitmap");
		// A press held 200 ms without moving must spawn nothing.
		host.touch(MotionEvent.ACTION_DOWN, 300, 300);
		host.run(200);
		host.touch(MotionEvent.ACTION_UP, 300, 300);
		assertEquals("a tap", 0, count(notes));

		// Forty moves 15 ms apart take 600 ms from x 100 to 500 along y 500; the trail must stop
		// at five notes, the count setting.
		host.drag(100, 500, 500, 500, 40);
		assertEquals("the count setting", 5, count(notes));
		int[] startX = field(host, "mStartForegroundX"), startY = field(host, "mStartForegroundY");
		int[] alpha = field(host, "mForegroundBitmapAlphaValue");
		// Each start is the note's centre at the finger, past the first point at 100 and never
		// beyond 500.
		for (int i = 0; i < 5; i++) {
			assertTrue("spawned at the finger", startX[i] > 100 && startX[i] <= 500 && startY[i] == 500);
			assertEquals("no fading yet", 255, alpha[i]);
		}
		// 900 ms later the earliest notes are about 1500 ms old, inside the last 900 ms of their
		// 2000 ms life, so they should have drifted and begun to fade.
		host.run(900);
		float[] x = field(host, "x");
		boolean drifted = false;
		// x holds the left edge, so half the width is added to compare with the starting centre.
		for (int i = 0; i < 5; i++) drifted |= Math.abs(x[i] + notes[i].getWidth() / 2 - startX[i]) >= 1;
		assertTrue(drifted);
		assertTrue("fading in the last 900 ms", alpha[0] < 255 && alpha[0] > 0);
		// This takes the run to 2500 ms after the drag began, and every slot must be empty.
		host.run(1000);
		assertEquals("gone after the TTL", 0, count(notes));

		// Thirty notes allowed but at most one per 100 ms: a 20-move drag lasts 300 ms, so two or
		// three appear depending on where the timer stands.
		prefs.edit().putString("musicpentagram_foreground_number_name", "30").putString("musicpentagram_foreground_density_name", "100").commit();
		host.drag(100, 500, 500, 500, 20);
		assertTrue("at most one every 100 ms", count(notes) <= 3 && count(notes) >= 2);
	}

	@Test
	public void trailDrawReachesEveryNoteTheSwitchLists() {
		WallpaperHost host = new WallpaperHost();
		// nextInt always returns bound − 1, so each later random choice takes its last option;
		// choices made while the host was built used the real generator.
		ReflectionHelpers.setField(host.engine, "mRandom", new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		});
		host.drag(100, 500, 200, 500, 2);
		Bitmap note = ((Bitmap[]) field(host, "mForegroundBitmap"))[0];
		// negra1_violeta is expected to be the last note picture offered, and the centre pixels of
		// both bitmaps must match exactly.
		Bitmap last = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.negra1_violeta);
		assertEquals(last.getPixel(last.getWidth() / 2, last.getHeight() / 2), note.getPixel(note.getWidth() / 2, note.getHeight() / 2));
	}

	@Test
	public void chosenInstrumentSpansTheBottomOfTheScreen() {
		// The rising notes are off so nothing covers the instrument.
		prefs.edit().putBoolean("musicpentagram_backbitmap_enable_name", false).putBoolean("musicpentagram_enable_overlay_name", true).commit();
		WallpaperHost host = new WallpaperHost();
		int[] pictures = { R.drawable.guitar, R.drawable.electricguitar, R.drawable.violin, R.drawable.keyboard, R.drawable.drums };
		for (int type = 1; type <= 5; type++) {
			prefs.edit().putString("musicpentagram_overlay_instrument_keyname", String.valueOf(type)).commit();
			host.run(50);
			Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), pictures[type - 1]);
			// The picture is scaled to the 720 px frame width keeping its aspect, so a 1000 x 500
			// picture would become 360 px tall.
			int height = picture.getHeight() * WallpaperHost.WIDTH / picture.getWidth();
			int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
			assertEquals(WallpaperHost.WIDTH, ((Bitmap) field(host, "mInstrument")).getWidth());
			// The middle of the instrument's band must match the picture's centre, and 10 px above
			// the band the colour must differ, so it sits only at the bottom.
			assertNear("instrument " + type, colour, host.frame().getPixel(WallpaperHost.WIDTH / 2, WallpaperHost.HEIGHT - height / 2));
			assertNotEquals(colour, host.frame().getPixel(WallpaperHost.WIDTH / 2, WallpaperHost.HEIGHT - height - 10));
		}
	}

	@Test
	public void scrollingMovesTheNotesAndThePhotoWhenTheOffsetIsOn() throws Exception {
		prefs.edit().putBoolean("musicpentagram_offset_enable_name", true).commit();
		WallpaperHost host = new WallpaperHost();
		// A long run first, so notes are spread over the screen before scrolling.
		host.run(14000);
		float[] before = ((float[]) field(host, "mBackBitmapX")).clone(), y = ((float[]) field(host, "mBackBitmapY")).clone();
		// Offset 1 gives xPixels = −(1440 − 720) = −720, so each kept note should move 720 px
		// left, give or take 4 px.
		host.scroll(1);
		float[] after = field(host, "mBackBitmapX");
		// A note about to leave the top comes back elsewhere; the others keep their place, shifted.
		for (int i = 0; i < 40; i++) if (y[i] > 5) assertEquals("note " + i, before[i] - 720, after[i], 4);

		// A 1440 px wide photo, red on the left half and blue on the right; the scroll offset 1
		// set above still holds.
		prefs.edit().putString("musicpentagram_background_picture_name", picture(Color.RED, BLUE).getPath())
				.putBoolean("musicpentagram_background_picture_enable_name", true).commit();
		host.run(50);
		// At offset 1, screen x 360 shows photo x 360 + 720 = 1080, in the blue half; at offset 0
		// it shows photo x 360, in the red half.
		assertNear("right half of the photo", BLUE, host.frame().getPixel(360, 640));
		host.scroll(0);
		host.run(50);
		assertNear("left half of the photo", Color.RED, host.frame().getPixel(360, 640));
	}

	@Test
	public void hiddenWallpaperDrawsNothingUntilShownAgain() {
		WallpaperHost host = new WallpaperHost();
		host.run(100);
		// Counting posted frames shows whether the draw loop runs: while hidden, none may be
		// posted in 500 ms.
		host.engine.onVisibilityChanged(false);
		int posted = host.surface().posted;
		host.run(500);
		assertEquals(posted, host.surface().posted);

		host.engine.onVisibilityChanged(true);
		// Shown again, more than three frames must follow within 100 ms.
		host.run(100);
		assertTrue(host.surface().posted > posted + 3);

		// Losing the surface must stop the posting just as hiding does.
		host.engine.onSurfaceDestroyed(host.engine.getSurfaceHolder());
		posted = host.surface().posted;
		host.run(500);
		assertEquals(posted, host.surface().posted);
	}
}
