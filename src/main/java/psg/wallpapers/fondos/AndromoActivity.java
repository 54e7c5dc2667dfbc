/*
 * Gives every screen the same start: onCreate calls the subclass's setContentView(), then, when
 * the toolbar is on, makes it the action bar and shows Up only if a parent class resolves. A
 * main-thread Handler runs onDelayedAdLoad() once, a second after creation, and onDestroy
 * withdraws it so a destroyed screen never reloads its ads. Up leads through parentClass(), which
 * tries the subclass's candidate names in order.
 */
package psg.wallpapers.fondos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. It lays the screen out through setContentView(), makes the layout's
 * toolbar the action bar, leads Up to the parent screen and loads the ads again a while after
 * the screen is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** How long after onCreate onDelayedAdLoad() runs. */
    private static final long DELAYED_AD_LOAD_MILLIS = 1000;

    /**
     * Bound to the main looper, so onDelayedAdLoad() always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so onDestroy can remove exactly this callback.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /** Tells whether an activity's parent screen can be opened. */
    public static class ParentChecker {

        public boolean isReachable(AndromoActivity activity, String theme) {
            return parentClass(activity) != null;
        }
    }

    /** The first class named by getParentClassNamesArray() that loads and is not the activity's own. */
    private static Class<?> parentClass(AndromoActivity activity) {
        // Order counts: the first name that loads and is not the caller's own class wins, so Up
        // never reopens the same screen.
        for (String className : activity.getParentClassNamesArray()) {
            try {
                Class<?> parent = Class.forName(className);
                if (parent != activity.getClass()) {
                    return parent;
                }
            } catch (ClassNotFoundException e) {
                // Not part of this build.
            }
        }
        // Null when no name loads; isReachable() then reports false and Up stays hidden.
        return null;
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            // Depends on setContentView() having run just before: the layout it sets must hold a
            // view with id toolbar.
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Posted once per onCreate, 1000 ms ahead; a recreated screen posts its own.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    /** Called once, a while after the screen is created. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled here only while a parent resolves; otherwise the default handling applies.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent(this, parentClass(this));
            // Brings an existing parent instance forward and clears the screens above it, instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }
}
