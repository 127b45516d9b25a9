/*
 * Host stand-in: does what Android does for a running live wallpaper. It creates the service, takes
 * an engine from onCreateEngine, allows drawing as the system does when it attaches a surface, takes
 * the engine through its lifecycle on a 720 x 1280 stand-in surface, runs its loops and hands it
 * touches and home-screen scrolls. Serves LiveWallpaperHost and the tests.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

class WallpaperHost {

	static final int WIDTH = 720;
	static final int HEIGHT = 1280;

	final WallpaperService.Engine engine;
	private final SurfaceHolder holder;

	WallpaperHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MusicPentagram service = Robolectric.setupService(MusicPentagram.class);
		engine = service.onCreateEngine();
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		holder = engine.getSurfaceHolder();
		holder.getSurfaceFrame().set(0, 0, WIDTH, HEIGHT);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
	}

	/** Lets the engine's loops run for the given time. */
	void run(long ms) {
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	/** Drags a finger in a straight line, one move every 15 ms, then lifts it. */
	void drag(float fromX, float fromY, float toX, float toY, int moves) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= moves; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / moves, fromY + (toY - fromY) * i / moves);
			run(15);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** Scrolls the home screen to the given page fraction, as the launcher reports it. */
	void scroll(float xOffset) {
		int xPixels = (int) (-xOffset * (ShadowSizedWallpaperManager.DESIRED_WIDTH - WIDTH));
		engine.onOffsetsChanged(xOffset, 0, 0.5f, 0, xPixels, 0);
	}

	ShadowBitmapSurface surface() {
		return Shadow.extract(holder.getSurface());
	}

	/** The last frame the engine drew. */
	Bitmap frame() {
		return surface().bitmap;
	}

	File save(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
