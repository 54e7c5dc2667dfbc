/*
 * Ties the shared photo screen to this gallery's Up target, asset folder, photo file list and
 * title.
 */
package psg.wallpapers.fondos;

/** Gallery172870's detail screen. */
public class Gallery172870_Content extends PhotoContentActivity {

    public Gallery172870_Content() {
        super(Gallery172870.class, "Gallery172870/gallery_852867_526938_172870/",
                R.array.Gallery172870_photo_files, R.string.Gallery172870_activity_title);
    }
}
