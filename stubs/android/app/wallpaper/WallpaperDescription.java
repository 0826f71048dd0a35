package android.app.wallpaper;

/**
 * Stand-in for a platform class of Android 16. Robolectric's WallpaperManager shadow names it in
 * its methods, and SDK 35 lacks it, so WallpaperManager can't load under Robolectric without it.
 * Nothing here uses it.
 */
public final class WallpaperDescription
{
}
