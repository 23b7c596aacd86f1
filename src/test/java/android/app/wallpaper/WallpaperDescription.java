package android.app.wallpaper;

/**
 * STAND-IN, for tests only: an Android 16 class that Robolectric 4.18.1's wallpaper shadow names in
 * its methods. Without it that shadow cannot load on SDK 35, and WallpaperManager fails there.
 */
public final class WallpaperDescription {
}
