/*
 * Supplies PhotoContentActivity with this gallery's class, its '/'-ended asset folder, photo file
 * array and title.
 */
package psg.wallpapers.fondos;

/** Gallery172871's detail screen. */
public class Gallery172871_Content extends PhotoContentActivity {

    public Gallery172871_Content() {
        super(Gallery172871.class, "Gallery172871/gallery_852867_526938_172871/",
                R.array.Gallery172871_photo_files, R.string.Gallery172871_activity_title);
    }
}
