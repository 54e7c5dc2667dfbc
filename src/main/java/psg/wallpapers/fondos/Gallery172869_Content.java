/*
 * Binds the photo screen to one gallery: its Up target, asset folder ending in '/', photo list and
 * title.
 */
package psg.wallpapers.fondos;

/** Gallery172869's detail screen. */
public class Gallery172869_Content extends PhotoContentActivity {

    public Gallery172869_Content() {
        super(Gallery172869.class, "Gallery172869/gallery_852867_526938_172869/",
                R.array.Gallery172869_photo_files, R.string.Gallery172869_activity_title);
    }
}
