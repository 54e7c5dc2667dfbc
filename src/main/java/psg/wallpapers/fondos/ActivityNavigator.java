/*
 * Single place where screens start another activity; it passes the given intent on unchanged.
 */
package psg.wallpapers.fondos;

import android.app.Activity;
import android.content.Intent;

/** Opens the screen that a list entry leads to. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
