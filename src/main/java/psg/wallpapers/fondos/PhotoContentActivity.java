/*
 * Shows one photo of a gallery at full size. The subclass constructor fixes the gallery, its asset
 * folder, photo list and title. onCreate picks the file named by the index_position extra and
 * decodes it straight onto the photo view on the main thread. The gallery class is the only Up
 * candidate, so Up returns there.
 */
package psg.wallpapers.fondos;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * A gallery's detail screen: the photo at the "index_position" extra of the gallery's photo
 * files, full size. Each gallery's _Content activity names its gallery.
 */
public abstract class PhotoContentActivity extends AndromoActivity {

    /**
     * Shared by all detail screens; it holds no state.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    private final Class<?> gallery;
    private final String assetFolder;
    private final int photoFilesId;
    private final int titleId;

    protected PhotoContentActivity(Class<?> gallery, String assetFolder, int photoFilesId,
            int titleId) {
        this.gallery = gallery;
        this.assetFolder = assetFolder;
        this.photoFilesId = photoFilesId;
        this.titleId = titleId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first: it sets the layout, so the toolbar and the photo view
        // exist below.
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);
        String photo = getResources().getStringArray(photoFilesId)
                [getIntent().getIntExtra("index_position", 0)];
        // The folder must end with '/' because the file name is appended to it directly.
        try (InputStream in = getAssets().open(assetFolder + photo)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset leaves the view empty and the screen open.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { gallery.getName() };
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
