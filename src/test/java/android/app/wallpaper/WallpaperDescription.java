package android.app.wallpaper;

/**
 * Test stand-in for an SDK 36 class that Robolectric's WallpaperManager shadow names; the SDK 35
 * jar lacks it, and WallpaperManager would not load.
 */
public final class WallpaperDescription {
}
