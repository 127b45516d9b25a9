/*
 * Host stand-in: Robolectric's WallpaperManager answers 0 for the desired minimum size; a home screen
 * two pages wide asks for twice the screen width and the screen height.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import android.app.WallpaperManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class ShadowSizedWallpaperManager extends ShadowWallpaperManager {

	static final int DESIRED_WIDTH = 1440;
	static final int DESIRED_HEIGHT = 1280;

	@Implementation
	protected int getDesiredMinimumWidth() {
		return DESIRED_WIDTH;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return DESIRED_HEIGHT;
	}
}
