/*
 * Runs the app in Robolectric and prints what it lists. It finds the launcher activity through the
 * package manager's launch intent and builds that class with the intent. It then prints the app
 * name, the activity's class name and each row of the start list.
 */
package psg.wallpapers.fondos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: Robolectric, the app's host here, launches the app's
 * launcher activity, and the run prints what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so this follows whatever the manifest marks as
        // the launcher rather than naming MainActivity.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent()
                .getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(app.getString(R.string.app_name) + " (" + screen.getLocalClassName() + ")");
        // This cast holds only while MainActivity is the launcher; a different launcher activity
        // gives a ClassCastException here.
        ListView list = MainActivityTest.galleryList((MainActivity) screen);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
