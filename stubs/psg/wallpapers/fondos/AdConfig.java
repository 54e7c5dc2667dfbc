/*
 * Stand-in for the outside ad service's configuration: the real service isn't part of this
 * build, so every value is 0.
 */
package psg.wallpapers.fondos;

import android.content.Context;

public final class AdConfig {

    private AdConfig() {
    }

    public static int getConfigValue(Context context) {
        return 0;
    }
}
