/*
 * Runs the same checks against each gallery, with one parameter row per gallery giving its
 * activity name, photo-file array and title. Each test starts the gallery fresh on Robolectric and
 * drives it as a user would: tapping or long-pressing thumbnails, choosing context-menu items by
 * group, answering permission requests and broadcasting wallpaper changes. It then checks the
 * started intents, the files written under Pictures, the dialogs and the toasts. Helpers rebuild a
 * photo's asset path and drain the main looper, since image loads and ad reloads arrive as posted
 * tasks.
 */
package psg.wallpapers.fondos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the three galleries do, each through its own code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * {0} puts the gallery name in each test's display name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
                { "Gallery172869", R.array.Gallery172869_photo_files, R.string.Gallery172869_activity_title },
                { "Gallery172870", R.array.Gallery172870_photo_files, R.string.Gallery172870_activity_title },
                { "Gallery172871", R.array.Gallery172871_photo_files, R.string.Gallery172871_activity_title } });
    }

    private final String name;
    private final int photoFilesId;
    private final int titleId;
    private Application app;
    private AndromoActivity activity;

    public GalleryTest(String name, int photoFilesId, int titleId) {
        this.name = name;
        this.photoFilesId = photoFilesId;
        this.titleId = titleId;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test begins with the gallery already created and resumed, and its due main-thread
        // tasks run.
        activity = launch().get();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<AndromoActivity> launch() throws ClassNotFoundException {
        // Loaded by name from the parameter, so one test class covers every gallery; setup() takes
        // the activity through create, start and resume.
        ActivityController<AndromoActivity> controller = Robolectric.buildActivity(
                (Class<AndromoActivity>) Class.forName("psg.wallpapers.fondos." + name)).setup();
        // Runs only the tasks already due on the main looper; the one-second ad reload stays
        // pending because the clock does not advance.
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String photoPath(int position) {
        // Mirrors the _Content asset folder. substring(7) drops "Gallery", so Gallery172870 with
        // position 2 gives Gallery172870/gallery_852867_526938_172870/ plus the array's third file
        // name.
        return name + "/gallery_852867_526938_" + name.substring(7) + "/"
                + app.getResources().getStringArray(photoFilesId)[position];
    }

    private byte[] asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private RecyclerView.ViewHolder holder(int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Null unless the item at that position is laid out; the tests use only positions 0 to 2.
        return recycler.findViewHolderForAdapterPosition(position);
    }

    /** Long-presses the thumbnail at position and taps the menu item of the group. */
    private void pick(int group, int position) {
        // The long press raises the photo context menu, which Robolectric shows as a dialog
        // listing MenuItems.
        holder(position).itemView.performLongClick();
        idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Group ids pick the action: group 1 sets the wallpaper and group 3 shares, as the
            // tests below rely on.
            if (((MenuItem) items.getItemAtPosition(i)).getGroupId() == group) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no item carries the group.
        fail("no menu item in group " + group);
    }

    private File wallpaperCopy(String fileName) {
        // Copies land in Pictures/PSG Wallpapers, first as wallpaper.jpg, then as wallpaper1.jpg
        // when that name already exists.
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "PSG Wallpapers/" + fileName);
    }

    private void assertNoWallpaperSet() {
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
        // No started activity means neither a chooser nor the picker opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private ImageView thumbnail(int position) throws InterruptedException {
        ImageView thumbnail = holder(position).itemView.findViewById(R.id.thumbnail);
        // Polls up to 200 times at 10 ms, about two seconds. Decoding runs on ImageCache's own
        // thread, and the callback arrives only when idle() runs the main looper; a cleared tag
        // means the thumbnail is shown.
        for (int i = 0; i < 200 && thumbnail.getTag() != null; i++) {
            Thread.sleep(10);
            idle();
        }
        return thumbnail;
    }

    @Test
    public void showsTitleThumbnailGridAndAd() throws Exception {
        assertEquals(app.getString(titleId), activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Every gallery holds three photos, shown in a grid with one spacing decoration.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertTrue(recycler.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, recycler.getItemDecorationCount());
        for (int position = 0; position < 3; position++) {
            ImageView thumbnail = thumbnail(position);
            // A null tag shows that the load finished within the wait.
            assertNull(thumbnail.getTag());
            // The thumbnail, not the photo: 120 pixels wide
            assertEquals(120, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }
        // One ad view is added on creation.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void adsLoadAgainAfterAWhileButNotOnceDestroyed() throws Exception {
        LinearLayout ad = activity.findViewById(R.id.contentAdLayout);
        View first = ad.getChildAt(0);
        // Two seconds covers the 1000 ms delay, so onDelayedAdLoad has replaced the ad view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ad.getChildAt(0) != first);

        ActivityController<AndromoActivity> destroyed = launch();
        ad = destroyed.get().findViewById(R.id.contentAdLayout);
        first = ad.getChildAt(0);
        // Destroying first removes the pending reload, so the same ad view stays.
        destroyed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(first, ad.getChildAt(0));
    }

    @Test
    public void upReturnsToTheLauncher() {
        // Up from the gallery targets MainActivity with CLEAR_TOP, so the start screen is reused,
        // and the gallery finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensThePhotoDetail() throws Exception {
        // A tap on position 1 opens that gallery's _Content screen with the position as
        // index_position.
        holder(1).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("psg.wallpapers.fondos." + name + "_Content", open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index_position", -1));

        AndromoActivity detail = Robolectric.buildActivity(Class.forName(open.getComponent()
                .getClassName()).asSubclass(AndromoActivity.class), open).setup().get();
        assertEquals(app.getString(titleId), detail.getSupportActionBar().getTitle());
        Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo))
                .getDrawable()).getBitmap();
        Bitmap photo = BitmapFactory.decodeStream(app.getAssets().open(photoPath(1)));
        // The same size and a sample pixel as the decoded asset show that the full photo is
        // displayed, not a thumbnail.
        assertEquals(photo.getWidth(), shown.getWidth());
        assertEquals(photo.getHeight(), shown.getHeight());
        assertEquals(photo.getPixel(10, 10), shown.getPixel(10, 10));

        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(app).getNextStartedActivity();
        // Up from the detail returns to its own gallery, the single parent name it offers.
        assertEquals("psg.wallpapers.fondos." + name, up.getComponent().getClassName());
    }

    @Test
    public void setAsWallpaperCopiesEachPhotoAndOffersItToTheSetAsChooser() throws Exception {
        // Granted up front, so picking goes straight to saving without a dialog.
        shadowOf(app).grantPermissions(WRITE);
        pick(1, 0);
        // The second pick finds wallpaper.jpg present and writes wallpaper1.jpg.
        pick(1, 2);
        assertArrayEquals(asset(photoPath(0)), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        assertArrayEquals(asset(photoPath(2)), Files.readAllBytes(wallpaperCopy("wallpaper1.jpg").toPath()));
        // Choosers are checked in the order the picks started them.
        for (String copy : new String[] { "wallpaper.jpg", "wallpaper1.jpg" }) {
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(app.getString(R.string.set_as_chooser_title),
                    chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                    attach.getFlags());
            // The data is a MediaStore image URI, not the file itself, and the scanner broadcast
            // names the copy's path.
            assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
            assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                    && i.getData().getPath().equals(wallpaperCopy(copy).getPath())));
        }
    }

    @Test
    public void rationaleDialogCancelDoesNothingAndOkAsksForThePermission() {
        // With a rationale due, picking shows the explanation dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        pick(1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancel requests nothing and saves nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNoWallpaperSet();

        pick(1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutRationaleAsksAtOnceAndOnlyAGrantSetsTheChosenPhoto() throws Exception {
        pick(1, 2);
        // With no rationale, the permission is requested at once, again with request code 2.
        assertArrayEquals(new String[] { WRITE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).getNextStartedActivity(); // the permission request's own screen
        String[] permissions = { WRITE };
        // A denial and an empty result both leave everything untouched.
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNoWallpaperSet();
        // Only a grant copies the photo picked before the request, position 2, and opens the
        // chooser.
        activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertArrayEquals(asset(photoPath(2)), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoChooserTheSystemWallpaperPickerOpens() {
        shadowOf(app).grantPermissions(WRITE);
        // An intent that no registered activity resolves now fails to start, so the set-as chooser
        // cannot open; only the picker registered below for ACTION_SET_WALLPAPER can.
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("android.wallpaper", "android.wallpaper.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        pick(1, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoAppTheWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checks on and no picker registered, nothing can take the photo, which
        // leaves the direct WallpaperManager path.
        shadowOf(app).checkActivities(true);
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // A change the app did not cause must show no toast.
        app.sendBroadcast(changed);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        pick(1, 1);
        // The direct path sets the system wallpaper bitmap.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        app.sendBroadcast(changed);
        idle();
        app.sendBroadcast(changed);
        idle();
        // Two change broadcasts after one set yield a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsThePhotoBytesToTheReceivingApp() throws Exception {
        pick(3, 2);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider's authority followed by the asset path, so the receiving
        // app reads it through the provider.
        assertEquals("content://psg.wallpapers.fondos.provider.FileAssetProvider/" + photoPath(2),
                stream.toString());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // Reading through the resolver reaches FileAssetProvider.openAssetFile and must give
            // the asset's exact bytes.
            assertArrayEquals(asset(photoPath(2)), in.readAllBytes());
        }
        // getType maps the .jpg extension to image/jpeg.
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
    }
}
