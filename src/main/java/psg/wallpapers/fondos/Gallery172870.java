/*
 * Shows a grid of photo thumbnails that are bundled as app assets and listed in string-array
 * resources, and lets the user open a photo, set it as the wallpaper or share it from a long-press
 * menu. onCreate sizes the thumbnails from the display and hands them to PhotoAdapter, which loads
 * each one through ImageCache. onCreate also registers a wallpaper-change receiver, which
 * onDestroy unregisters. Setting a wallpaper runs from the context menu through a storage
 * permission check into setWallpaper. setWallpaper copies the asset into the public Pictures
 * folder with createWallpaperUri, finds or adds its MediaStore row and offers an
 * ACTION_ATTACH_DATA chooser, falling back to WallpaperManager.setStream. selectedPosition carries
 * the tapped photo across the permission request, and isSettingWallpaper ties the direct wallpaper
 * write to the receiver's success toast.
 */
package psg.wallpapers.fondos;

import android.Manifest;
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
 * This is an index activity, displaying a list of thumbnails for the
 * individual photo activities.
 */
public class Gallery172870 extends AndromoActivity implements
        ItemClickListener {

    /**
     * Static so the static ThumbnailViewHolder can read it; when false, no share item is offered
     * and the share branch in onContextItemSelected does nothing.
     */
    private static boolean canShare = true;
    /**
     * Computed once, when the class loads. When false, there is no wallpaper menu item and
     * setWallpaper does nothing; setWallpaper also passes it to createWallpaperUri as the
     * fullSizeImage flag.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * -1 marks the value as not yet read; onCreate fills it from AdConfig on the first pass.
     */
    int adConfigValue = -1;

    // Name of the photo album directory in assets
    private static final String ALBUM_NAME = "Gallery172870";

    // Nested class to help with parent information
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Checks whether the parent activity can be reached.
     */
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ParentChecker with the key "material" and returns its answer
        // unchanged.
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Uses the toolbar in this activity.
     *
     * @return always true
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    /**
     * Dynamically read the classes names
     *
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent candidates come from the R.array.activity_000_classes resource, so changing
        // that array changes navigation without code changes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Check if this is a detail activity.
     *
     * @return true, if it is a detail activity, else false.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    /**
     * Should we handle the window color ourselves?
     *
     * @return True, if we should handle changing the window color, else false.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * @return The name of this activity for statistics
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery172870_activity_title);
    }

    /**
     * @return the type of the activity.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label sent with analytics events for every instance of this screen.
        return "Photo Index";
    }

    /*
     * Returns the Uri of the file in storage that can be used to open the wallpaper picker. Returns
     * null if nothing should be shown.
     *
     */
    private Uri createWallpaperUri(int position, boolean fullSizeImage) {
        // Get the path of the desired wallpaper
        String wallpaperFile = getPhotoPath(position);

        // getPhotoPath returns "" for an empty resource entry; that case skips the copy and the
        // method returns null.
        if (wallpaperFile != "") {
            // Build a file in pictures directory and write wallpaper into it
            Uri assetFileUri = Uri.parse(wallpaperFile);
            Uri sdCardWallpaperFile = null;

            // Guard against failing to extract the desired wallpaper uri
            if (assetFileUri != null) {
                File wallpaperToSet = null;
                // For an asset path such as "Gallery172870/x/sunset.jpg", filename is "sunset.jpg"
                // and fileExtension becomes ".jpg", taken from the last dot onward.
                String filename = assetFileUri.getLastPathSegment();
                String fileExtension = filename.substring(filename.lastIndexOf("."));
                String baseFileName;
                // With fullSizeImage, copies are named from the base "wallpaper" plus the asset's
                // extension, giving wallpaper.jpg, wallpaper1.jpg and so on; otherwise the asset's
                // full file name is kept as the base.
                if (fullSizeImage) {
                    if (filename != null && !"".equals(filename)) {
                        int pos = filename.lastIndexOf(".");
                        fileExtension = filename.substring(pos);
                        baseFileName = "wallpaper";
                    } else {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        baseFileName = "image";
                        fileExtension = ".jpg";
                    } else {
                        baseFileName = filename;
                    }
                }

                File path;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO); older builds
                // assemble the same Pictures subfolder by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "PSG Wallpapers");
                } else {
                    path = new File(
                            Environment.getExternalStorageDirectory() + File.separator
                                    +
                                    "Pictures" + File.separator + "PSG Wallpapers");
                }

                // mkdirs also creates missing parents; if creation fails, the FileOutputStream in
                // copyAssetToFile throws and the catch below deletes the file and shows a toast.
                if (!path.exists()) {
                    path.mkdirs();
                }

                String basePath = path.getAbsolutePath();

                String destUri = null;

                if (basePath != null) {
                    // Picks a name not already in the folder, so an earlier saved wallpaper is
                    // never overwritten.
                    destUri = findUniqueFileUri(basePath, baseFileName, fileExtension);
                }

                if (destUri != null) {
                    sdCardWallpaperFile = Uri.parse(destUri);
                    if (sdCardWallpaperFile != null) {
                        wallpaperToSet = new File(sdCardWallpaperFile.getPath());
                    }
                }

                if (wallpaperToSet != null) {
                    try {
                        // AssetManager.openFd throws an IOException for an asset it cannot open as
                        // a descriptor, such as a compressed one; that lands in the catch below.
                        AssetFileDescriptor asset =
                                getResources().getAssets().openFd(wallpaperFile);
                        copyAssetToFile(asset, wallpaperToSet);
                        // The scan request makes the media provider index the new file, so gallery
                        // apps and the MediaStore query in setWallpaper can see it.
                        Intent mediaScanIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        sdCardWallpaperFile);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy is deleted and reported.
                        wallpaperToSet.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            return sdCardWallpaperFile;
        }
        return null;
    }

    private static String findUniqueFileUri(String basePath, String baseFileName,
            String fileExtension) {
        int uniqueCounter = 0;
        String filename = baseFileName + fileExtension;
        File f = new File(basePath, filename);

        while (f.exists()) {
            filename = baseFileName + (++uniqueCounter) + fileExtension;
            f = new File(basePath, filename);
        }

        return "file://" + basePath + File.separator + filename;
    }

    /**
     * Streams the asset into dstFile in 8 KB chunks and always closes both streams in finally.
     * Errors are printed and rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte buffer[] = new byte[8192];
            int nRead;

            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            // read returns -1 at the end of the stream; only nRead bytes are written because the
            // last chunk is usually shorter than the buffer.
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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

    /*
     * Returns the path to the photo for the given id
     *
     */
    private String getPhotoPath(int position) {
        String photoFile;
        // The full-size names come from Gallery172870_photo_files, while the adapter shows
        // thumbnails from Gallery172870_photo_index_files. Both arrays must list the same photos
        // in the same order, and position must be a valid index in this one.
        String[] fileNames = getResources().getStringArray(R.array.Gallery172870_photo_files);

        if (!"".equals(fileNames[position])) {
            // The path is relative to the assets root (album folder, subfolder, file name) and
            // matches the prefix built in onBindViewHolder.
            photoFile = ALBUM_NAME + "/gallery_852867_526938_172870" + "/" + fileNames[position];
        } else {
            photoFile = "";
        }
        return photoFile;
    }

    /*
     * Finds the photo for the given id and sets it as the wallpaper
     *
     */
    private void setWallpaper(int position) {
        // There are two routes. Newer platforms, or devices where WallpaperCompat prefers it, go
        // through a stored copy and a chooser; all others write the asset straight to
        // WallpaperManager in the else branch below.
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperCompat.prefersChooser()) {
                if (canSetWallpaper) {
                    String photoFile = getPhotoPath(position);
                    if (photoFile != "") {
                        // Compute the path to the wallpaper and resolve image to a file uri
                        Uri wallpaperUri = createWallpaperUri(position, canSetWallpaper);

                        // Look up or register the stored wallpaper in the media store
                        File wallpaperToSet = new File(wallpaperUri.getPath());
                        // The absolute path is the key for the MediaStore DATA column in the query
                        // below.
                        String wallpaperFileAbsolutePath = wallpaperToSet.getAbsolutePath();

                        ContentResolver contentResolver = getContentResolver();
                        Uri wallpaperContentUri = null;

                        // Looks for an existing MediaStore row for this exact file, so its content
                        // Uri is reused instead of a duplicate row being added.
                        Cursor imageCursor =
                                contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[] {
                                                MediaStore.Images.Media._ID
                                        }, MediaStore.Images.Media.DATA + "=? ",
                                        new String[] {
                                                wallpaperFileAbsolutePath
                                        }, null
                                );

                        // A match yields a content Uri of the form EXTERNAL_CONTENT_URI/<id>,
                        // built from the row's _ID.
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int id = imageCursor.getInt(
                                    imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            wallpaperContentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (wallpaperToSet.exists()) {
                            // With no match but the file on disk, a new row holding only the DATA
                            // path is inserted; insert returns that row's Uri.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, wallpaperFileAbsolutePath);
                            wallpaperContentUri =
                                    getContentResolver().insert(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            values);
                        }
                        // The cursor is closed whether or not a row was found.
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        // If neither the lookup nor the insert produced a Uri, no chooser is shown
                        // and nothing else happens.
                        if (wallpaperContentUri != null) {
                            // ACTION_ATTACH_DATA with an image type lists apps that accept an
                            // image to use elsewhere, wallpaper setters among them. The grant
                            // flags let the chosen app open the content Uri.
                            Intent setWallpaperIntent =
                                    new Intent(Intent.ACTION_ATTACH_DATA);

                            setWallpaperIntent.setDataAndType(wallpaperContentUri,
                                    "image/*");
                            setWallpaperIntent.putExtra("mimeType",
                                    "image/*");
                            setWallpaperIntent
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    );

                            Intent chooserIntent = Intent.createChooser(setWallpaperIntent,
                                    getString(
                                            R.string.set_as_chooser_title));

                            // NEW_TASK lets the chosen app run in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            // If no activity can take the chooser, the code first tries a
                            // wallpaper app known to WallpaperCompat, then falls back to setting
                            // the asset directly.
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperCompat.hasWallpaperApp()) {
                                    WallpaperCompat.openWallpaperApp(this);
                                } else {
                                    try {
                                        if (photoFile != "") {
                                            // Compute the path to the wallpaper
                                            try {
                                                // The flag is raised before setStream so the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // shows the success toast; it is lowered again on
                                                // failure.
                                                isSettingWallpaper = true;
                                                InputStream in =
                                                        getResources().getAssets()
                                                                .open(photoFile);

                                                // Setting the device wallpaper
                                                WallpaperManager manager =
                                                        WallpaperManager
                                                                .getInstance(
                                                                        Gallery172870.this);
                                                try {
                                                    // The asset stream is closed in finally even when
                                                    // setStream throws, and that IOException reaches the
                                                    // toast below.
                                                    manager.setStream(in);
                                                } finally {
                                                    in.close();
                                                }

                                                // Tracking
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                isSettingWallpaper = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // This route needs no storage copy or MediaStore entry: the asset bytes go
                // straight to the wallpaper.
                String photoFile = getPhotoPath(position);
                if (photoFile != "") {
                    // Compute the path to the wallpaper
                    try {
                        // Set before writing so WallpaperReceiver recognizes the resulting
                        // broadcast as this activity's own change.
                        isSettingWallpaper = true;
                        InputStream in =
                                getResources().getAssets().open(photoFile);

                        // Setting the device wallpaper
                        WallpaperManager manager =
                                WallpaperManager.getInstance(Gallery172870.this);
                        try {
                            manager.setStream(in);
                        } finally {
                            in.close();
                        }

                        // Tracking
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        // Cleared on failure so a later wallpaper change made elsewhere does not
                        // show this screen's success toast.
                        isSettingWallpaper = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shared between setWallpaper and WallpaperReceiver. Both run on the main thread, because a
     * receiver registered without a handler is called there.
     */
    private boolean isSettingWallpaper = false;

    /**
     * Broadcast receiver for providing feedback to the user after the wallpaper was changed.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        /**
         * Reacts to every wallpaper change while registered, but only toasts when this activity
         * raised the flag.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSettingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                // Resetting the flag limits the toast to one per wallpaper write started here.
                isSettingWallpaper = false;
            }
        }

    }

    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /*
     * Back button handler
     *
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens the detail screen for the tapped thumbnail. The class is looked up by name at runtime
     * and receives the position as "index_position". CLEAR_TOP removes screens above an existing
     * instance of it, and if the class cannot be loaded the tap has no effect.
     */
    @Override
    public void onItemClick(int position) {
        Class contentClass;
        try {
            contentClass =
                    Class.forName("psg.wallpapers.fondos.Gallery172870_Content");
            Intent startIntent = new Intent(this, contentClass);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.putExtra("index_position", position);
            ActivityNavigator.navigate(this, startIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter photoAdapter;

    /**
     * Zero until onCreate derives it from the display; the adapter makes every thumbnail this many
     * pixels square.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing; 0 or any other value selects a single-column list.
     */
    private int layoutType = 1;

    /*
     * Main onCreate method
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Be sure we listen to system broadcasts for wallpaper change
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the rest of setup so any wallpaper change during this activity's life
        // is seen.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // -1 means the ad configuration has not been read yet.
        if (adConfigValue == -1) {
            // Reads the ad setting only on the first pass, while the field still holds its -1
            // marker.
            adConfigValue = AdConfig.getConfigValue(this);
        }

        setToolbarTitle(R.string.Gallery172870_activity_title);

        recyclerView = findViewById(R.id.recycler);

        // Without a recycler view in the layout, grid setup is skipped and only the ads load.
        if (recyclerView != null) {
            // Start size is a third of the shorter screen side. For 1080x1050 pixels that is
            // min(360, 350) = 350.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Calculate ideal thumbnail size
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Calculate number of columns
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple. For the
            // 1080x1050 example, 1080/350 gives 3 but 3.086 > 3, so the grid gets 4 columns.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Recalculate thumbnail size based on number of columns
            thumbnailSize = display.getWidth() / columnCount;

            // Use this setting to improve performance if you know that changes in content do not
            // change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // Set a layout manager for the recycler view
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

            // Passing this as the listener routes thumbnail taps to onItemClick.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Load the ADs
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Sets the layout of this activity.
     */
    @Override
    protected void setContentView() {
        // The layout is expected to hold R.id.recycler and R.id.contentAdLayout, which onCreate
        // and onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Builds one item per entry of the thumbnail name array, read once when the adapter is
     * constructed.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        int photoFilesArrayId = R.array.Gallery172870_photo_index_files;
        String[] photoFiles;
        Resources resources;

        /**
         * Sends taps to the listener and builds the long-press menu, whose item ids carry the
         * adapter position.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View view, int thumbnailSize, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // The menu listener is only attached when at least one action would be offered, so
                // a long press otherwise does nothing.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square thumbnailSize params; they are LinearLayout params, so they fit only
                    // a LinearLayout parent in the entry layout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The adapter position is forwarded as is to onItemClick.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                // Group 1 means wallpaper and group 3 means share, with the position as the item
                // id; onContextItemSelected decodes both values.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            // The array is read once here, and getItemCount reports its length.
            this.photoFiles = this.resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder h = (ThumbnailViewHolder) holder;
            if (h != null && h.thumbnail != null) {
                // Uses the same asset prefix as getPhotoPath, but with names from the thumbnail
                // array.
                String filename = ALBUM_NAME + "/gallery_852867_526938_172870" + "/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(h.thumbnail, filename);
                // The tag records which file this view is waiting for. It is cleared when the
                // cache answers at once; otherwise the view and name stay with the callback.
                h.thumbnail.setTag(filename);
                BitmapDrawable d = imageCache.getDrawable(filename, callback);
                // A non-null drawable is shown immediately; a null result leaves the image to the
                // callback handed to the cache.
                if (d != null) {
                    h.thumbnail.setImageDrawable(d);
                    h.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoAdapter.ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }


    }

    /**
     * Holds 2 while a wallpaper request is pending; the rationale dialog's OK button passes it to
     * requestPermissions.
     */
    int permissionRequestCode;
    /**
     * Remembers the chosen photo across the permission request, for use in
     * onRequestPermissionsResult.
     */
    private int selectedPosition;

    /**
     * Context menu handling for setting a photo as wallpaper and sharing it.
     *
     * @param item Context menu item
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        // The item id is the adapter position stored by onCreateContextMenu.
        position = item.getItemId();
        // getAdapterPosition returns NO_POSITION when the holder is no longer bound, so such an
        // item falls through to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Writing the copy into public storage needs WRITE_EXTERNAL_STORAGE, so it
                        // is checked before setWallpaper runs.
                        permissionRequestCode = 2;
                        selectedPosition = position;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the user has already refused once, a dialog explains the need
                            // first. OK then asks for the permission; Cancel does nothing.
                            if (ActivityCompat
                                    .shouldShowRequestPermissionRationale(
                                            this,
                                            Manifest.permission
                                                    .WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(
                                        R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog,
                                                                     int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery172870.this,
                                                        new String[] {
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        },
                                                        permissionRequestCode
                                                );
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                // Uses the literal 2, the same code onRequestPermissionsResult
                                // checks for.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        2);
                            }
                        } else {
                            // With the permission already held, the wallpaper is set immediately.
                            setWallpaper(selectedPosition);
                        }
                    }
                    return true;
                // Group 2 is consumed with no action.
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        // Create a chooser intent for sharing the photo
                        Intent shareIntent = null;


                        if (canShare) {
                            // The share goes out as image/jpeg, with a content Uri made from the
                            // FileAssetProvider authority followed by the asset path.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");

                            String photoFile = getPhotoPath(position);

                            if (photoFile != "") {
                                // Set the image to share
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://psg.wallpapers.fondos.provider.FileAssetProvider/" + photoFile));

                                shareIntent = Intent.createChooser(share, getString(
                                        R.string.share_using));
                            }


                        }

                        // shareIntent stays null when the photo's path is empty, and then nothing
                        // is started.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        // Other groups, and items whose position is NO_POSITION, go to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Only the wallpaper request code is handled here; every other code goes to the
        // superclass.
        if (requestCode == 2) {
            // An empty result array means the request was interrupted, so nothing is done.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Continues with the photo saved in selectedPosition; a denied request leaves the
                // wallpaper unchanged.
                setWallpaper(selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Create the options menu.
     *
     * @param menu Menu object
     * @return the result of the superclass
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Process tap on options menu.
     *
     * @param item Item of the menu
     * @return the result of the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*
     * Immediately remove receiver on exit
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // would throw IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    /*
     * The delayed loading of ads.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same container that onCreate used.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * Called when the activity is resumed.
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * Called when the activity is started.
     *
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /*
     * Called when the activity is stopped.
     *
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
