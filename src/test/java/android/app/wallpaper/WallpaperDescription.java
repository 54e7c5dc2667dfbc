/*
 * For the test host only: Robolectric 4.18.1's WallpaperManager shadow names this class of
 * Android 16, which SDK 35's android-all lacks, so WallpaperManager can't load without it.
 */
package android.app.wallpaper;

/**
 * Needs no members; only the class's presence is required.
 */
public final class WallpaperDescription {
}
