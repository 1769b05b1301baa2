/*
 * Test host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in a
 * method signature, and android-all 15 (SDK 35) lacks it, so WallpaperManager fails to initialise under
 * the test runner. An empty class lets the shadow load; SDK 35 code never uses it.
 */
package android.app.wallpaper;

/**
 * Placed under the platform's own package and class name, so the name in the shadow's signature
 * resolves here; it needs no members.
 */
public final class WallpaperDescription {
}
