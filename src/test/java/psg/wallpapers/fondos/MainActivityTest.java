/*
 * Robolectric test of the start screen. It builds MainActivity through its full lifecycle and
 * takes the list the screen shows. It then checks that the three rows carry the gallery titles
 * from string resources, in order, and that tapping each row starts the matching gallery activity.
 * StartApp reuses galleryList to print the same list.
 */
package psg.wallpapers.fondos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The list that the start screen shows. */
    static ListView galleryList(MainActivity start) {
        // This relies on the list being the first direct child of the content frame; if the layout
        // wraps it in another view, this cast fails.
        return (ListView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsTheGalleriesByTitleAndOpensTheOneTapped() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = galleryList(start);
        String[] galleries = { "Gallery172869", "Gallery172870", "Gallery172871" };
        int[] titles = { R.string.Gallery172869_activity_title,
                R.string.Gallery172870_activity_title, R.string.Gallery172871_activity_title };
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(titles[i]), list.getItemAtPosition(i));
            // Each click is checked right after it is made, so the next started intent belongs to
            // this row; the position also serves as the row id.
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals("psg.wallpapers.fondos." + galleries[i],
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
