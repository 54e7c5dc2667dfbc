/*
 * Answers whether the app may set the wallpaper, using the running application found by reflection
 * so the check works before any activity exists.
 */
package psg.wallpapers.fondos;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

/** What the device lets the app do with its wallpaper. */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /**
     * True where the app can't set the wallpaper: the device has no wallpaper (API 23 on) or a
     * device policy forbids setting it (API 24 on).
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(application());
        // Below API 23 neither check applies and the result is false; an API 23 device that
        // supports wallpapers also gets false, because the API 24 check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }

    /**
     * The running application, for the checks that the galleries make when their classes load,
     * before any of their activities exists.
     */
    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A failed reflective lookup ends the call with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
