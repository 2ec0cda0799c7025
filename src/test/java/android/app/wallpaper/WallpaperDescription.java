/*
 * Host stand-in, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
 * class, which SDK 35 lacks, so without it WallpaperManager fails to load on the host.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
