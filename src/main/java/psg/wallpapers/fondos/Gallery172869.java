/*
 * Shows a grid of thumbnails for images bundled as assets and lets the user open, share or set one
 * as wallpaper. onCreate sizes square thumbnails from the display and builds a PhotoAdapter, which
 * loads each thumbnail through a shared image cache. A tap passes the adapter position back
 * through ItemClickListener to open a detail activity. A long press builds a context menu whose
 * item id is the position and whose group id chooses the action. Setting a wallpaper first obtains
 * storage write permission, then copies the asset to external storage, records it in MediaStore
 * and offers a "set as" chooser, falling back to WallpaperManager.
 */
package psg.wallpapers.fondos;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is itself the ItemClickListener handed to every view holder, so taps on any
 * thumbnail come back to onItemClick with the holder's adapter position.
 */
public class Gallery172869 extends AndromoActivity
        implements ItemClickListener {

    /** Shows thumbnails in a RecyclerView */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        /**
         * Thumbnails come from this array, while getPhotoPath reads a separate full-size array;
         * the same position indexes both.
         */
        int arrayResId = R.array.Gallery172869_photo_index_files;
        private final LayoutInflater inflater;
        /**
         * Shared cache instance from ImageCache.getInstance, so thumbnails already loaded survive
         * rebinding of recycled views.
         */
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Edge length in pixels of each square thumbnail, computed in the activity's onCreate from
         * the display width.
         */
        private int thumbSize;
        private ItemClickListener clickListener;

        /**
         * The file name array is read once here, so the item count is fixed for the adapter's
         * lifetime.
         */
        public PhotoAdapter(Context context, int thumbSize,
                ItemClickListener clickItemListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(arrayResId);
            this.thumbSize = thumbSize;
            this.clickListener = clickItemListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        /**
         * The asset path is stored as the view's tag before the cache lookup and cleared when the
         * cache returns a drawable at once, so a tag left set marks a view whose image was not
         * cached when it was bound.
         */
        @Override
        public void onBindViewHolder(PhotoViewHolder holder,
                int position) {
            // A layout without a thumbnail view leaves the row blank instead of failing.
            if ((holder == null) || (holder.thumbnail == null)) {
                return;
            }
            // For a file name "a.jpg" this builds
            // "Gallery172869/gallery_852867_526938_172869/a.jpg", the same folder getPhotoPath
            // uses for full-size images.
            String assetPath = "Gallery172869/"
                    + "gallery_852867_526938_172869/" + photoFiles[position];
            ImageLoadCallback cb
                    = new ImageLoadCallback(holder.thumbnail, assetPath);
            holder.thumbnail.setTag(assetPath);
            BitmapDrawable cachedDrawable =
                    imageCache.getDrawable(assetPath, cb);
            if (cachedDrawable != null) {
                holder.thumbnail.setImageDrawable(cachedDrawable);
                holder.thumbnail.setTag(null);
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; attaching here
            // would add it twice.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry,
                    parent, false);
            return new PhotoViewHolder(view, thumbSize,
                    clickListener);
        }

        /**
         * Static nested holder that still reads the outer class's static canSetWallpaper and
         * canShare flags to decide whether it offers a context menu.
         */
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                           View.OnCreateContextMenuListener
        {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbSize,
                    ItemClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one action is enabled, so with
                // both disabled a long press shows nothing.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes the thumbnail to a thumbSize by thumbSize square, so each grid cell
                    // matches the column width computed in onCreate.
                    LinearLayout.LayoutParams layout =
                            new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layout);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // Uses the holder's current adapter position rather than the one it was bound
                    // with, so the index reflects the item's place when tapped.
                    final int clickedPosition = getAdapterPosition();
                    clickListener.onItemClick(clickedPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu,
                    View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Each menu item carries the position as its item id and the action as its group
                // id (1 for wallpaper, 3 for share); onContextItemSelected decodes both.
                int clickedPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                   menu.add(1, clickedPosition, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                   menu.add(3, clickedPosition, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches it to
     * resume setting the wallpaper.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQ_WALLPAPER = 2;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    private static boolean canShare = true;
    /**
     * Computed once when the class loads, so a change in the wallpaper restriction is not seen
     * until the process restarts.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();

    /**
     * Remembers which image to use across the asynchronous permission request, because
     * onRequestPermissionsResult receives no position.
     */
    private int selectedPosition;

    /**
     * One checker shared by all instances, used by isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * -1 means the ad configuration has not been read yet; onCreate fills it once.
     */
    int adConfigValue = -1;
    private int lastIndex = -1;
    /**
     * Set true just before a direct WallpaperManager call and cleared by the receiver, so the
     * success toast appears only for changes this activity started on that path.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver
            = new WallpaperChangeReceiver();

    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate always takes the grid branches.
     */
    private int layoutType = 1; // 0: list, 1: Grid
    /**
     * Stored in a field because the rationale dialog's listener reads it later, when the user
     * presses OK.
     */
    int permissionRequestCode;

    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED; it reports success only while a request
     * is pending and then clears the flag, so later wallpaper changes stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context,
                Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final Uri prepareImageUri(int index, boolean openForEdit) {
        String assetPath = getPhotoPath(index);
        if (assetPath == "") {
            return null;
        }
        File outputFile = null;
        // The relative asset path parses to a URI whose last segment is the file name.
        Uri inputUri = Uri.parse(assetPath);
        Uri rtn = null;
        if (inputUri != null) {
            String segment = inputUri.getLastPathSegment();
            // The suffix keeps the dot: "a.png" gives ".png".
            String suffix = segment.substring(segment.lastIndexOf("."));
            String prefix = segment;
            if (openForEdit) {
                if ((segment != null) && !"".equals(segment)) {
                    suffix = segment.substring(segment.lastIndexOf("."));
                } else {
                    suffix = ".jpg";
                }
                prefix = "wallpaper";
            } else if ((segment == null) || "".equals(segment)) {
                prefix = "image";
                suffix = ".jpg";
            }
            // Create a file:// URI for a new copy of this image
            String url = null;
            File path = null;
            // Build versions from API level 8 onward ask the platform for the public Pictures
            // directory; older ones build the same location from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                path = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                        java.io.File.separator + "PSG Wallpapers");
            } else {
                path = new File(android.os.Environment.getExternalStorageDirectory()
                        + java.io.File.separator + "Pictures"
                        + java.io.File.separator + "PSG Wallpapers");
            }
            // Creates any missing parent folders so the output file can be opened for writing.
            if (!path.exists()) {
                path.mkdirs();
            }
            String fnBase = path.getAbsolutePath();
            if (fnBase != null) {
                url = uniqueFileName(fnBase, prefix, suffix);
            }
            if (url != null) {
                rtn = Uri.parse(url);
                if (rtn != null) {
                    outputFile = new File(rtn.getPath());
                }
            }
            if (outputFile != null) {
                // Copy the asset to the file in external storage,
                // then let the media scanner pick it up.
                AssetFileDescriptor inputAfd = null;
                try {
                    // openFd needs an asset stored uncompressed in the package; for a compressed
                    // asset it throws, which lands in the catch below.
                    inputAfd
                            = getResources().getAssets().openFd(assetPath);
                    copyAssetToFile(inputAfd, outputFile);
                } catch (IOException iex) {
                    iex.printStackTrace();
                    // A failed copy is deleted and reported. The target URI is still returned,
                    // but no media scan is broadcast for it.
                    outputFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                    return rtn;
                }
                // The scan broadcast is asynchronous, so the MediaStore lookup in setAsWallpaper
                // that follows may not find the file yet; its insert branch covers that case.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rtn);
                sendBroadcast(scanIntent);
            }
        }
        return rtn;
    }

    /**
     * Rereads the full-size array on each call. An empty entry yields "", which callers check for,
     * and the index must lie within the array.
     */
    private String getPhotoPath(int index) {
        final Resources res = getResources();
        String[] assetList
                = res.getStringArray(R.array.Gallery172869_photo_files);
        String assetPath = "";
        if (!"".equals(assetList[index])) {
            assetPath = "Gallery172869/gallery_852867_526938_172869/"
                    + assetList[index];
        }
        return assetPath;
    }

    private static String uniqueFileName (String dirname,
            String prefix, String suffix) {
        String name = prefix + suffix;
        java.io.File file = new File(dirname, name);
        int i = 0;
        while (file.exists()) {
            i++;
            name = prefix + i + suffix;
            file = new File(dirname, name);
        }
        return "file://" + dirname + java.io.File.separator + name;
    }

    // Copies the contents of the asset to the given file.
    private static void copyAssetToFile(AssetFileDescriptor descriptor,
            java.io.File outputFile)
            throws java.io.IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            // The copy runs in 8 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last partial buffer, so the file is complete
            // only once this block has run.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
               e.printStackTrace();
               throw e;
            }
        }
    }

    /**
     * Does nothing when wallpaper setting is restricted. Where the chooser path applies, it copies
     * the asset to external storage, finds or creates its MediaStore row and offers
     * ACTION_ATTACH_DATA on that content URI. If no app handles it, it opens a wallpaper app or
     * writes the asset straight to WallpaperManager. On other builds it always writes directly.
     */
    private void setAsWallpaper(int index) {
        if (!canSetWallpaper) {
            return;
        }
        // Offer a "set as" chooser where supported; otherwise set the
        // wallpaper directly through the WallpaperManager.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                || WallpaperCompat.prefersChooser()) {
            if (canSetWallpaper) {
                String aPath = getPhotoPath(index);
                if (aPath == "") {
                    return;
                }
                // canSetWallpaper is true here, so this passes openForEdit as true and the copy is
                // named "wallpaper" plus the asset's extension.
                Uri imageUri = prepareImageUri(index, canSetWallpaper);
                File imageFile = new File(imageUri.getPath());
                String imageFilePath = imageFile.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] imageIdQueryProjection = new String[]{MediaStore.Images.Media._ID};
                // Looks up an existing MediaStore row by file path, so an image already recorded
                // is reused instead of inserted again.
                Cursor c = cr.query(baseUri,
                        imageIdQueryProjection,
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{imageFilePath}, null);
                Uri insertUri = null;
                // moveToFirst is false for an empty cursor, which sends control to the insert
                // branch when the file exists on disk.
                if ((c != null) && c.moveToFirst()) {
                    int imageId = c.getInt(c.getColumnIndex
                            (MediaStore.Images.ImageColumns._ID));
                    insertUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(imageId));
                } else if (imageFile.exists()) {
                    // If we get this far, we haven't already used this
                    // image. Make a record of it, and use the new URI
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA,
                            imageFilePath);
                    insertUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (c != null) {
                    c.close();
                }
                // Access the inserted record or the already existing ones
                if (insertUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(insertUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app the user picks read and write the content
                    // URI without holding storage permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // Needed so the chooser can start another app's activity in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException anfex) {
                        if (WallpaperCompat.hasWallpaperApp()) {
                            WallpaperCompat.openWallpaperApp(this);
                        } else {
                            // Use the depreciated code to set the wallpaper
                            try {
                                if (aPath == "") {
                                    return;
                                }
                                try {
                                    // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                    // broadcast it triggers shows the success toast; the catch
                                    // resets it when the write fails.
                                    wallpaperPending = true;
                                    InputStream assetStream = getResources().
                                            getAssets().open(aPath);
                                    WallpaperManager manager
                                            = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(assetStream);
                                    } finally {
                                        assetStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (java.io.IOException ioe1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                                }
                            } catch (java.lang.NullPointerException npex) {
                            }
                        }
                    }
                }
            }
        } else {
            // Use the depreciated code to set the wallpaper
            try {
                String assetPath = getPhotoPath(index);
                if (assetPath == "") {
                    return;
                }
                wallpaperPending = true;
                InputStream assetStream
                        = getResources().getAssets().open(assetPath);
                WallpaperManager manager
                        = WallpaperManager.getInstance(this);
                try {
                    manager.setStream(assetStream);
                } finally {
                    assetStream.close();
                }
                getActivityTitleForAnalytics();
            } catch(java.io.IOException ioe) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the detail activity, passing the tapped position as the "index_position" extra. The
     * class is resolved by name, so if it is not found nothing happens. CLEAR_TOP reuses an
     * existing detail instance in the task and removes any activities above it.
     */
    @Override
    // CallBack from ItemClickListener Interface
    public final void onItemClick(int position) {
// Loading the detail page
// Launch the applicable activity, passing the position of the picture
        java.lang.String theClassName
                = "psg.wallpapers.fondos.Gallery172869_Content";
        Class aClass;
        try {
            aClass = Class.forName(theClassName);
            Intent intent = new Intent(this, aClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityNavigator.navigate(this, intent);
        } catch(ClassNotFoundException cnfex) {
        }
    }

    @Override
    protected java.lang.String getActivityTitleForAnalytics() {
        // Resolves the activity's title string each time it is called.
        return getString(R.string.Gallery172869_activity_title);
    }

    @Override
    protected java.lang.String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Returns false, so the device's default window color is used.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        // True if using custom window color
        // False if using device default window color
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities that may act as this screen's parent, read from a resource
        // array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id holds the adapter position and the group id the action, both set in
     * onCreateContextMenu. Group 1 sets the wallpaper after securing write permission: it asks at
     * once, asks after a rationale dialog, or proceeds directly when already granted. Group 3
     * shares the asset through a content URI. Other groups go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu. NO_POSITION goes to
        // the default handling.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (!canSetWallpaper) {
                    break;
                }
                permissionRequestCode
                        = WRITE_EXTERNAL_STORAGE_REQ_WALLPAPER;
                // Saved before any permission request, because the grant arrives later in
                // onRequestPermissionsResult without the position.
                selectedPosition = position; // for wallpaper case
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String msg = getString(R.string.file_save_permission_request);
                        // Requests the permission only when OK is pressed
                        DialogInterface.OnClickListener dialogListener
                        = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Only OK requests the permission; Cancel goes through the same
                                // listener but matches no case, so nothing is requested.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery172869.this,
                                                new String[] {
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                }, permissionRequestCode);
                                        break;
                                }
                            }
                        };
                        new AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .create()
                                .show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                permissionRequestCode);
                    }
                } else {
                    setAsWallpaper(selectedPosition);
                }
                // The item counts as handled even while the permission request or dialog is still
                // pending.
                return true;
            case 2:
                // This case is superfluous
                break;
            case 3:
                Intent shareIntent = null;
                if (canShare) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String aPath = getPhotoPath(position);
                    if (aPath == "") {
                        return true;
                    }
                    // The asset path is appended to this content URI, so the receiving app reads
                    // the image through that provider rather than from a file; the type is
                    // declared as JPEG whatever the extension.
                    Uri contentUri
                            = Uri.parse("content://psg.wallpapers.fondos.provider.FileAssetProvider/"
                            + aPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent = Intent.createChooser(shareIntent,
                            getString(R.string.share_using));
                }
                if (shareIntent != null) {
                    startActivity (shareIntent);
                    return true;
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Registers the wallpaper receiver, reads the ad configuration once, then sizes the grid. The
     * thumbnail edge starts at a third of the smaller display dimension, and enough columns are
     * used to cover the width. The edge is then shrunk so the columns fill the width exactly. For
     * a 1000x1600 display: min(333, 533) = 333, giving 3 columns, but 3 < 3.003 so there are 4,
     * and the edge becomes 1000 / 4 = 250.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up initial state
        // Set up a receiver to identify when the wallpaper has changed
        final IntentFilter filter
                = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with the unregister call in onDestroy; the two must stay in
        // matching lifecycle methods.
        registerReceiver(wallpaperReceiver, filter);
        if (adConfigValue == -1) {
            adConfigValue = AdConfig.getConfigValue(this);
        }
        setToolbarTitle(R.string.Gallery172869_activity_title);
        recyclerView = this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)
                    this.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            thumbnailSize
                    = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Integer division rounds down, so a width that is not a whole multiple of the edge
            // gives one column too few, which the next check adds back.
            columnCount = display.getWidth() / thumbnailSize;
            // Add a column when the width is not a whole multiple of the size
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            // Adjust thumbnailSize to fill the columns
            thumbnailSize = display.getWidth() / columnCount;
            // Item size does not depend on the content, so RecyclerView can skip relayout when the
            // data changes.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter
                    = new PhotoAdapter(this, thumbnailSize, this);
            switch (layoutType) {
                case 0:
                    break;
                case 1:
                    // Spacing between cells is added only for the grid layout.
                    GridSpacingDecoration decoration
                            = new GridSpacingDecoration(this, 4.0F);
                    recyclerView.addItemDecoration(decoration);
                    break;
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad layout; onDelayedAdLoad loads into the same layout
        // again.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * Unregistering a receiver that was never registered throws, so this relies on onCreate having
     * registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resumes the wallpaper action for selectedPosition only when the first result is a grant. An
     * empty result array or a denial leaves the wallpaper unset without a message. Other request
     * codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQ_WALLPAPER) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(selectedPosition);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout whose recycler and contentAdLayout views onCreate and onDelayedAdLoad
     * look up by id.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
}
