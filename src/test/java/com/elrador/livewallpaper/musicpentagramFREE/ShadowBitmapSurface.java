/*
 * Host stand-in: Robolectric gives a wallpaper engine no surface to draw on. This Surface hands
 * lockCanvas a canvas over a bitmap the size of the surface frame and keeps what was posted.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Surface.class)
public class ShadowBitmapSurface {

	Bitmap bitmap;
	int posted;

	@Implementation
	protected Canvas lockCanvas(Rect frame) {
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		}
		return new Canvas(bitmap);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
		posted++;
	}
}
