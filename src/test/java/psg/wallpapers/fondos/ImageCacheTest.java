/*
 * Checks ImageCache and ImageLoadCallback together. Two loads are made for one view, and the view
 * is rebound to the second asset before the first arrives. Only the second image may show, and the
 * first must still end up cached.
 */
package psg.wallpapers.fondos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    // Photos, which no other screen puts in the cache
    private static final String GREEN = "Gallery172870/gallery_852867_526938_172870/green.jpg";
    private static final String TEAL = "Gallery172870/gallery_852867_526938_172870/teal.jpg";

    @Test
    public void aLoadedImageShowsOnlyInAViewStillWaitingForItAndIsCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = ImageCache.getInstance(app);
        ImageView view = new ImageView(app);
        view.setTag(GREEN);
        // A miss returns null and queues the decode.
        assertNull(cache.getDrawable(GREEN, new ImageLoadCallback(view, GREEN)));
        // The view is bound to another photo before the first one has loaded
        view.setTag(TEAL);
        assertNull(cache.getDrawable(TEAL, new ImageLoadCallback(view, TEAL)));
        // The single worker decodes GREEN before TEAL, so GREEN's callback runs first, finds the
        // tag already TEAL and does nothing; TEAL's callback then shows the image and clears the
        // tag.
        for (int i = 0; i < 200 && view.getTag() != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(view.getTag());
        int teal = BitmapFactory.decodeStream(app.getAssets().open(TEAL)).getPixel(0, 0);
        // Pixel (0,0) matching the TEAL asset proves that the later image won.
        assertEquals(teal, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
        // GREEN was cached though never shown, so this call returns it at once.
        assertNotNull(cache.getDrawable(GREEN, new ImageLoadCallback(view, GREEN)));
    }
}
