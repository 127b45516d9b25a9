/*
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which SDK 35
 * lacks; an empty class of that name lets WallpaperManager load.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
