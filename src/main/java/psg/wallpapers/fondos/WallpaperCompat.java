/*
 * Helpers that reach the system wallpaper picker when the set-as chooser is not the way; the
 * checks need no activity.
 */
package psg.wallpapers.fondos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** The ways to a new wallpaper besides the galleries' own "set as" chooser. */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /** True before API 5, where the platform has no WallpaperManager: the chooser is the way then. */
    public static boolean prefersChooser() {
        // ECLAIR is API 5, so only API 1 to 4 return true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /** True when an app on the device takes ACTION_SET_WALLPAPER: the system's wallpaper picker. */
    public static boolean hasWallpaperApp() {
        // A null from resolveActivity means no activity handles the intent, so the result is
        // false.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(DeviceCapabilities.application().getPackageManager()) != null;
    }

    /** Opens the system's wallpaper picker. */
    public static void openWallpaperApp(Activity activity) {
        ActivityNavigator.navigate(activity, new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
