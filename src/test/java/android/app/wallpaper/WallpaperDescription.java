/*
 * Test-only shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
 * class in its method signatures, and the SDK 35 android-all jar lacks it, so without this empty
 * class WallpaperManager cannot even load under Robolectric. Nothing uses it.
 */
package android.app.wallpaper;

/**
 * The package and simple name must stay exactly as they are, since the class is looked up by that
 * qualified name.
 */
public final class WallpaperDescription {
}
