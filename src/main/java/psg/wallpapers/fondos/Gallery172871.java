/*
 * Shows a grid of photo thumbnails from the app's assets, opens a photo's detail screen on tap,
 * and offers a long-press menu to set the photo as wallpaper or share it. onCreate sizes square
 * thumbnails to fill whole columns and gives PhotoGridAdapter this activity as its click listener.
 * A wallpaper request first passes through the storage-permission check; selectedPosition and
 * permissionRequestCode carry the chosen index across to onRequestPermissionsResult, which then
 * calls applyWallpaper. applyWallpaper either sets the wallpaper directly or copies the asset to
 * the public Pictures folder and hands a MediaStore URI to an app chooser. wallpaperPending links
 * the direct path to WallpaperChangeReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package psg.wallpapers.fondos;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

/**
 * The activity is its own ItemClickListener: onCreate passes this to the adapter, and each view
 * holder reports taps back to onItemClick.
 */
public class Gallery172871 extends AndromoActivity implements ItemClickListener {

    /**
     * Feature flags.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is initialised; it hides the wallpaper menu entry and turns
     * applyWallpaper into a no-op when false.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

    /**
     * -1 marks the ad configuration as not yet fetched; onCreate replaces it with the AdConfig
     * value.
     */
    int adConfigValue = -1;

    private int lastIndex = -1;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery172871_activity_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Shows the photo.
    @Override
    public final void onItemClick(int index) {
        // The content activity is resolved by name at run time, so a build without it leaves taps
        // with no effect instead of failing. CLEAR_TOP brings an existing instance of it forward,
        // dropping anything above it, and the tapped position travels as "index_position".
        try {
            // Start the Content activity.
            Class contentClass = Class.forName("psg.wallpapers.fondos.Gallery172871_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityNavigator.navigate(this, intent);
        } catch (ClassNotFoundException e) {
            // Can't start content activity, not included in the build.
        }
    }

    // Wallpaper related code.
    private Uri copyWallpaperToPictures(int position, boolean forWallpaper) {
        String assetPath = getPhotoPath(position);
        Uri destinationUri = null;
        File destinationFile = null;

        if (assetPath != "") {
            Uri sourceUri = Uri.parse(assetPath);

            if (sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                // The extension includes the dot and comes from the last dot only, so "a.b.jpg"
                // yields ".jpg".
                String fileType = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileType = ".jpg";
                    } else {
                        fileType = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileType = ".jpg";
                    }
                }
                File picturesFolder;

                // First, copy the image file to the Pictures directory and tell the system to index the new file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From API 8 the shared public Pictures directory is used; older devices build
                    // the same Pictures path under the external storage root by hand.
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "PSG Wallpapers");
                } else {
                    File topLevelFolder = Environment.getExternalStorageDirectory();
                    picturesFolder = new File(topLevelFolder + File.separator + "Pictures" + File.separator +
                            "PSG Wallpapers");
                }

                // Create the folder.
                if (!picturesFolder.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be created,
                    // opening the output stream throws an IOException, which the catch below
                    // handles.
                    picturesFolder.mkdirs();
                }

                String destinationFilePath = picturesFolder.getAbsolutePath();
                if (destinationFilePath != null) {
                    // Ensure the file doesn't already exist and if it does, use a new name.
                    destinationFilePath = uniqueFilePath(destinationFilePath, fileName, fileType);
                }

                if (destinationFilePath != null) {
                    destinationUri = Uri.parse(destinationFilePath);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package; a
                        // compressed asset makes it throw, and that lands in the IOException
                        // handler like any failed copy.
                        copyAsset(getResources().getAssets().openFd(assetPath), destinationFile);

                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        // The scan request is asynchronous, so the file may not be in MediaStore
                        // yet when this method returns; applyWallpaper covers that case by
                        // inserting a row itself.
                        sendBroadcast(mediaScannerIntent);

                        return destinationUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy is deleted and reported.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return destinationUri;
    }

    private static String uniqueFilePath(final String basePath, final String baseName, final String baseExt) {
        String fileName;
        int index = 0;

        fileName = baseName + baseExt;
        File uniqueFile = new File(basePath, fileName);

        while (uniqueFile.exists()) {
            index++;
            fileName = baseName + index + baseExt;
            uniqueFile = new File(basePath, fileName);
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Streams the asset into the destination file in 8 KB chunks. Failures are logged and rethrown
     * so the caller can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor ad, File destination) throws IOException {
        BufferedInputStream source = null;
        BufferedOutputStream target = null;
        try {
            byte[] buff = new byte[8192];
            source = new BufferedInputStream(ad.createInputStream());
            target = new BufferedOutputStream(new FileOutputStream(destination));

            // read returns -1 at end of stream, and a read may fill less than the whole buffer, so
            // only len bytes are written each time.
            for (int len = source.read(buff); len != -1; len = source.read(buff)) {
                target.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (source != null) {
                    source.close();
                }
                if (target != null) {
                    // Closing the buffered target flushes its remaining bytes, so the tail of the
                    // file is written only at this point.
                    target.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Maps a grid position to a full asset path under the gallery folder, or to "" when that array
     * entry is blank. The grid is built from a separate index array, so both arrays must keep the
     * same order and length for a position to reach the matching photo; an index past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery172871_photo_files);
        if (!"".equals(photoFiles[index])) {
            assetPath = photoFiles[index];
            assetPath = "Gallery172871/gallery_852867_526938_172871/" + assetPath;
        }

        return assetPath;
    }

    /**
     * Holds the chosen position while a permission request is outstanding, because the result
     * arrives in a separate callback.
     */
    private int selectedPosition;
    int permissionRequestCode;
    /**
     * Set only on the direct WallpaperManager paths; the chooser path leaves it false, so the
     * receiver shows no success toast for wallpapers set through another app.
     */
    private boolean wallpaperPending = false;

    /**
     * Direct setting is used only on old devices, or as the last fallback when no app can take the
     * image. Otherwise the image is copied to shared storage, given a MediaStore URI, and offered
     * through a "set as" chooser.
     */
    private void applyWallpaper(int clickedIndex) {
        if (wallpaperEnabled) {
            // The direct WallpaperManager path is taken only below API 9 when WallpaperCompat
            // does not prefer the chooser. Every other case hands the image to another app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersChooser()) {
                // Set the wallpaper directly.
                String assetPath = getPhotoPath(clickedIndex);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so that the wallpaper-changed broadcast that
                        // follows is reported as a success; an IOException clears it again.
                        wallpaperPending = true;
                        InputStream bitmapStream = getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery172871.this);
                        try {
                            wallpaperManager.setStream(bitmapStream);
                        } finally {
                            bitmapStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Failed to set wallpaper.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                String assetPath;

                if (wallpaperEnabled) {
                    assetPath = getPhotoPath(clickedIndex);
                    if (assetPath != "") {
                        // wallpaperEnabled is true in this branch, so the copy is saved under the
                        // name "wallpaper" with the asset's extension.
                        Uri wallpaperUri = copyWallpaperToPictures(clickedIndex, wallpaperEnabled);

                        File file = new File(wallpaperUri.getPath());
                        String filePath = file.getAbsolutePath();
                        String[] imageProjection = { MediaStore.Images.Media._ID };
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // path. A found _ID such as 42 becomes EXTERNAL_CONTENT_URI/42; if there
                        // is no row yet but the file exists, a row holding just the path is
                        // inserted.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, MediaStore.Images.Media.DATA + "=? ",
                                new String[] { filePath }, null);
                        Uri dataUri = null;
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                            dataUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            dataUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (dataUri != null) {
                            // ATTACH_DATA asks the user which app should use the image, such as a
                            // wallpaper or contact-photo setter. The read and write grants let the
                            // chosen app open the content URI, and NEW_TASK lets the chooser run
                            // in its own task.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(dataUri, "image/*");

                            // The mime type is passed both as the intent type and as an extra.
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                getActivityTitleForAnalytics();
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // Fallback order when no chooser target exists: first a wallpaper
                                // app through WallpaperCompat, then WallpaperManager directly with
                                // the asset stream.
                                if (WallpaperCompat.hasWallpaperApp()) {
                                    WallpaperCompat.openWallpaperApp(this);
                                    return;
                                }

                                // If no appropriate app is found, set the wallpaper directly.
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream bitmapStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery172871.this);
                                            try {
                                                wallpaperManager.setStream(bitmapStream);
                                            } finally {
                                                bitmapStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioException) {
                                            // Failed to set wallpaper.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullPointerException) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. It reacts to any
     * wallpaper change broadcast while the flag is set, including a change made by another app.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action (1 wallpaper, 3 share). NO_POSITION is returned when the row is no
        // longer bound.
        int index = item.getItemId();

        // Check for invalid selection.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group 1 runs the wallpaper flow and group 3 shares; group 2 is consumed without action,
        // and unknown groups go to the superclass.
        switch (groupId) {
            case 1:
                // Storage permission is needed because the wallpaper path copies the file to
                // shared Pictures. If it is already granted, the wallpaper is applied at once.
                // Otherwise the request's result comes back in onRequestPermissionsResult under
                // code 2; if the user denies, nothing further happens.
                if (wallpaperEnabled) {
                    // To allow the user to grant and the app to use the external storage permission at this point, the following code is required.
                    permissionRequestCode = 2;
                    // Stored in a field because the local index is gone by the time the permission
                    // result arrives.
                    selectedPosition = index;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // No permission granted.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Ask the user again only if they haven't ticked the "never ask again" checkbox.

                            String message = getString(R.string.file_save_permission_request);
                            // Only OK goes on to the system permission request; Cancel closes the
                            // dialog and the wallpaper is not applied.
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    switch (whichButton) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery172871.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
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
                                    .setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener)
                                    .create()
                                    .show();
                        } else {
                            // Ask the user directly in the standard Android way.
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        }
                    } else {
                        applyWallpaper(selectedPosition);
                    }
                }
                // The menu event counts as handled even when the wallpaper is only waiting on
                // permission or the feature is off.
                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");

                        String assetPath = getPhotoPath(index);
                        if (assetPath != "") {
                            Uri assetUri = Uri.parse("content://psg.wallpapers.fondos.provider.FileAssetProvider/" + assetPath);
                            share.putExtra(Intent.EXTRA_STREAM, assetUri);
                            shareIntent = Intent.createChooser(share, getString(R.string.share_using));
                        }
                    }

                    // A blank photo entry leaves shareIntent null, and the item is still reported
                    // as handled without opening anything.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Adapter showing the gallery thumbnails.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        Resources resources;
        String[] photoFiles;
        /**
         * The grid reads this index array, while getPhotoPath reads Gallery172871_photo_files for
         * the full-size asset at the same position.
         */
        int photoFilesResId = R.array.Gallery172871_photo_index_files;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int itemWidth;
        private ItemClickListener clickListener;

        /**
         * @param context the hosting context
         */
        public PhotoGridAdapter(final Context context, int width, ItemClickListener aClickListener) {
            inflater = LayoutInflater.from(context);
            // The cache comes from ImageCache.getInstance, and every bind in this adapter uses it.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            itemWidth = width;
            clickListener = aClickListener;
        }

        public final int getItemCount() {
            // The grid has exactly one cell per entry in the index array, blank entries included.
            return photoFiles.length;
        }

        /**
         * The thumbnail is tagged with its asset path before the cache lookup. When getDrawable
         * returns a bitmap at once, it is shown and the tag is cleared; otherwise the image is
         * left to icb, which holds the same view and path.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String assetFileName = "Gallery172871/gallery_852867_526938_172871/" + photoFiles[position];
                ImageLoadCallback icb = new ImageLoadCallback(photoViewHolder.thumbnail, assetFileName);
                photoViewHolder.thumbnail.setTag(assetFileName);
                BitmapDrawable bitmapDrawable = imageCache.getDrawable(assetFileName, icb);
                if (bitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, itemWidth, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            /**
             * Every thumbnail is made square at itemWidth on both sides. The long-press menu is
             * hooked up only when at least one of wallpaper or share is enabled.
             */
            public PhotoViewHolder(final View view, int itemWidth, ItemClickListener aClickListener) {
                super(view);
                clickListener = aClickListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time, so it reflects any inserts or moves since
                    // binding; it can be NO_POSITION, and that value is passed on unchanged.
                    int itemIndex = getAdapterPosition();
                    clickListener.onItemClick(itemIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // These group ids must match the cases in onContextItemSelected: 1 for wallpaper
                // and 3 for share.
                final int MENU_GROUP_WALLPAPER = 1;
                final int MENU_GROUP_SHARE = 3;

                // The position is read when the menu opens and stored as the item id.
                // onContextItemSelected reads it back, and NO_POSITION there means the row was not
                // bound.
                int itemIndex = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(MENU_GROUP_WALLPAPER, itemIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, itemIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver listens for the
        // activity's whole life, including while it is in the background.
        registerReceiver(wallpaperReceiver, filter);

        // The ad configuration is looked up once and kept if it is already set.
        if (adConfigValue == -1) {
            adConfigValue = AdConfig.getConfigValue(this);
        }

        setToolbarTitle(R.string.Gallery172871_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Size the thumbnails so that whole columns fill the display width.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            spanCount = display.getWidth() / itemWidth;
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount++;
            }

            itemWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode is set to 1 and is not reassigned in this class, so the grid branch is
            // the one that runs; modes 0 and default give a single-column list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Passing this as the listener routes thumbnail taps to onItemClick.
            adapter = new PhotoGridAdapter(this, itemWidth, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same load into the same container.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    PhotoGridAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int layoutMode = 1;
    private int itemWidth = 0;
    private int spanCount = 0;
    /**
     * Created together with the activity, so the same instance is passed to registerReceiver and
     * unregisterReceiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout holding R.id.recycler and R.id.contentAdLayout, which onCreate looks
        // up.
        setContentView(R.layout.photo_index_main);
    }

    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; once the activity is destroyed, the receiver no
        // longer gets broadcasts.
        unregisterReceiver(wallpaperReceiver);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
