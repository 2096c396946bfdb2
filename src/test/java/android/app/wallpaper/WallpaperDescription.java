package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature,
 * and the Android 15 jar the tests run on lacks it, so WallpaperManager could not load. This empty
 * class lets the shadow's methods resolve; nothing uses it.
 */
public final class WallpaperDescription {
}
