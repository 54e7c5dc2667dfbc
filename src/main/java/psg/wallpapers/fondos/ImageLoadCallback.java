/*
 * Pairs an ImageView with the asset it was bound to: the view's tag carries the pending asset
 * path, and clearing the tag marks the load as done.
 */
package psg.wallpapers.fondos;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows an image that ImageCache loaded, if the view still waits for that asset: a recycled view
 * may have been bound to another one meanwhile.
 */
public class ImageLoadCallback {

    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    /** Called on the main thread; drawable is null when the asset could not be read. */
    public void onImageLoaded(BitmapDrawable drawable) {
        // A null drawable still clears the tag and leaves the view blank.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
