/*
 * Robolectric tests of the index screen Gallery87981 on a 360x640 dp xhdpi device, which is
 * 720x1280 px. They cover the thumbnail grid's columns, spacing and images, the image loader's
 * cache, the span count on large and normal screens, tapping into the pager, and the long-press
 * menu's share and wallpaper paths, including the storage permission request. Each test starts
 * after Ui.newProcess in the @Before method. item and thumbnail reach a row through its adapter
 * position, so that position must already be laid out.
 */
package com.mivorio.dev614544.app601320;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndexScreenTest {
    @Before
    public void newProcess() throws Exception {
        Ui.newProcess();
    }

    private static Gallery87981 start() {
        return Robolectric.buildActivity(Gallery87981.class).setup().get();
    }

    private static View item(Gallery87981 activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // on-screen positions work here.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView thumbnail(Gallery87981 activity, int position) {
        return (ImageView) item(activity, position).findViewById(R.id.thumbnail);
    }

    @Test
    public void launcherShowsOneSquareThumbnailPerIndexEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent must resolve to Gallery87981.
        assertEquals(Gallery87981.class.getName(), launch.getComponent().getClassName());
        Gallery87981 activity = Robolectric.buildActivity(Gallery87981.class, launch).setup().get();
        assertEquals(Ui.string(R.string.Gallery87981_activity_title), activity.getSupportActionBar().getTitle());
        RecyclerView grid = activity.recyclerView;
        // 720 x 1280 px: a third of the shorter side gives 240 px columns, three of them.
        assertEquals(3, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Rect spacing = new Rect();
        grid.getItemDecorationAt(0).getItemOffsets(spacing, item(activity, 0), grid, null);
        assertEquals(new Rect(8, 8, 8, 8), spacing); // 4 dp at xhdpi
        // The expected count comes from the string array naming the index files: one thumbnail per
        // entry.
        int entries = activity.getResources().getStringArray(R.array.Gallery87981_photo_index_files).length;
        // Glide delivers asynchronously, so the test idles until the last thumbnail has a drawable
        // before checking them all.
        Ui.idleUntil(() -> thumbnail(activity, entries - 1).getDrawable() != null);
        // At this screen size every entry is bound as a child of the grid.
        assertEquals(entries, grid.getChildCount());
        for (int i = 0; i < entries; i++) {
            assertNotNull(thumbnail(activity, i).getDrawable());
        }
        // 240 px is the column width worked out above. It is used for both sides, so thumbnails
        // are square.
        assertEquals(240, thumbnail(activity, 0).getLayoutParams().width);
        assertEquals(240, thumbnail(activity, 0).getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void thumbnailsDecodeThroughGlideThenComeFromTheCache() throws Exception {
        // A file's first load returns nothing; Glide's decode reaches the view through the callback.
        String path = Ui.PHOTOS + "photo_01.jpg";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(path);
        // Nothing is cached yet, so load returns null. The tag equals the path, so the callback
        // will set the drawable.
        assertNull(ImageLoader.getInstance(view.getContext()).load(path, new ImageLoadCallback(view, path)));
        Ui.idleUntil(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig()); // GlideConfiguration is applied
        // 600 px is the decoded width of photo_01.jpg.
        assertEquals(600, bitmap.getWidth());
        // ImageLoadCallback cleared the tag after it set the drawable.
        assertNull(view.getTag());

        // The grid binds through the same loader: a loaded file is set at once.
        Gallery87981 activity = start();
        // assertSame: the grid's first cell holds the very drawable cached for photo_01, not a new
        // decode.
        assertSame(view.getDrawable(), thumbnail(activity, 0).getDrawable());
        RecyclerView.ViewHolder second = activity.recyclerView.findViewHolderForAdapterPosition(1);
        // Rebinding holder 1 to position 0 gets the cached drawable at once and leaves the tag
        // null.
        activity.photoAdapter.onBindViewHolder(second, 0);
        ImageView rebound = (ImageView) second.itemView.findViewById(R.id.thumbnail);
        assertSame(view.getDrawable(), rebound.getDrawable());
        assertNull(rebound.getTag());
        // A late callback for the file the view showed before leaves it alone.
        new ImageLoadCallback(rebound, Ui.PHOTOS + "photo_02.jpg").onImageLoaded(new BitmapDrawable(activity.getResources(), bitmap));
        // The view's tag is no longer photo_02's path, so onImageLoaded sets nothing.
        assertSame(view.getDrawable(), rebound.getDrawable());
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-large-mdpi")
    public void columnGridPicksTheSpanCountForItsWidthOnLargeScreensOnly() {
        // The comment's example, also once reattached: screen 1200, suggested 3, recycler 1600 gives 4.
        assertEquals(4, spanCountOnceLaidOut(1600));
        // At the normal size class the large-screen branch does not apply, and the suggested 3
        // stays.
        RuntimeEnvironment.setQualifiers("w1200dp-h800dp-normal-mdpi");
        assertEquals(3, spanCountOnceLaidOut(1600));
    }

    private static int spanCountOnceLaidOut(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        // 3 is the suggested span count handed to the manager.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        recycler.setLayoutManager(manager);
        activity.setContentView(recycler, new ViewGroup.LayoutParams(width, 400));
        // Attached but not laid out: the suggested count, until the layout listener runs.
        assertEquals(3, manager.getSpanCount());
        // Idling the main looper runs the pending layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) recycler.getParent();
        // Detaching and reattaching the recycler makes the returned count also cover a manager
        // that has been reattached.
        content.removeView(recycler);
        content.addView(recycler);
        return manager.getSpanCount();
    }

    @Test
    public void indexGridDropsItsAdapterWhenDetached() {
        RecyclerView grid = start().recyclerView;
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent detaches it, and with that its adapter is gone.
        assertNull(grid.getAdapter());
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        assertTrue(item(start(), 2).performClick());
        Intent pager = Ui.nextStarted();
        assertEquals(Gallery87981_Content.class.getName(), pager.getComponent().getClassName());
        // The tapped position travels in the index_position extra.
        assertEquals(2, pager.getIntExtra("index_position", -1));
        // Masked, since other flags may also be set; only CLEAR_TOP is required.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, pager.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void longPressOffersWallpaperAndShareButNoWallpaperOnAmazon() throws Exception {
        AlertDialog menu = Ui.longPress(item(start(), 2));
        assertEquals(Ui.string(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        List<MenuItem> items = Ui.items(menu);
        // Group 1 holds the wallpaper entry and group 3 the share entry, which is why only group 3
        // remains on Amazon below.
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getGroupId());
        assertEquals(2, items.get(0).getItemId());
        assertEquals(3, items.get(1).getGroupId());

        ShadowBuild.setManufacturer("Amazon");
        Field wallpaperEnabled = Gallery87981.class.getDeclaredField("wallpaperEnabled");
        wallpaperEnabled.setAccessible(true);
        // The flag is evaluated when the class loads: as it would be on this device.
        wallpaperEnabled.set(null, !DeviceChecks.isWallpaperDisabled());
        try {
            items = Ui.items(Ui.longPress(item(start(), 0)));
            assertEquals(1, items.size());
            assertEquals(3, items.get(0).getGroupId());
        } finally {
            // Restored in finally, so a failing assertion still resets the static flag for later
            // tests in this process.
            wallpaperEnabled.set(null, true);
        }
    }

    @Test
    public void shareSendsThePhotoThroughTheAssetProvider() {
        Ui.choose(Ui.longPress(item(start(), 1)), 3);
        // Position 1 is the second index entry, so photo_02.jpg is shared.
        Ui.assertSharesPhoto(Ui.nextStarted(), "photo_02.jpg");
    }

    @Test
    public void wallpaperAsksForStoragePermissionFirst() {
        Gallery87981 activity = start();
        ShadowActivity shadow = shadowOf(activity);
        Runnable setAsWallpaper = () -> Ui.choose(Ui.longPress(item(activity, 0)), 1);
        // With a rationale due, the wallpaper action first shows the rationale dialog. Declining
        // it requests nothing; accepting it requests Ui.STORAGE with request code 2.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        setAsWallpaper.run();
        Ui.pressRationale(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadow.getLastRequestedPermission());
        setAsWallpaper.run();
        Ui.pressRationale(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest afterRationale = shadow.getLastRequestedPermission();
        assertEquals(2, afterRationale.requestCode);
        assertArrayEquals(Ui.STORAGE, afterRationale.requestedPermissions);

        // Without a rationale the permission is requested at once, as a new request with the same
        // code.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        setAsWallpaper.run();
        assertNotSame(afterRationale, shadow.getLastRequestedPermission());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        // Denied, or cancelled with an empty result: nothing is saved or offered.
        activity.onRequestPermissionsResult(2, Ui.STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(Ui.nextStarted());
        // No copy was written to the wallpaper directory.
        assertTrue(!new File(Ui.wallpaperDir(), "wallpaper.jpg").exists());
    }

    @Test
    public void grantedWallpaperIsCopiedOutAndOfferedToSetAs() throws Exception {
        Ui.PathMediaStore mediaStore = Ui.PathMediaStore.register();
        Gallery87981 activity = start();
        Ui.choose(Ui.longPress(item(activity, 1)), 1);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The result is passed in directly, with code 2, the code the request used.
        activity.onRequestPermissionsResult(2, Ui.STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The first inserted media row is expected at id 1.
        Uri first = Uri.withAppendedPath(media, "1");
        assertEquals(first, Ui.assertSetAsOffered("photo_02.jpg", "wallpaper.jpg"));

        // Already granted: the next copy takes the next free name and a row of its own.
        Ui.choose(Ui.longPress(item(activity, 2)), 1);
        assertEquals(Uri.withAppendedPath(media, "2"), Ui.assertSetAsOffered("photo_03.jpg", "wallpaper1.jpg"));
        // A row that already names the copy's path is reused.
        assertTrue(new File(Ui.wallpaperDir(), "wallpaper.jpg").delete());
        Ui.choose(Ui.longPress(item(activity, 0)), 1);
        assertEquals(first, Ui.assertSetAsOffered("photo_01.jpg", "wallpaper.jpg"));
        // Because row 1 was reused, there are still two rows after three copies.
        assertEquals(2, mediaStore.paths.size());
    }

    @Test
    public void withoutSetAsTheAlternateAppOpensElseTheAssetBecomesTheWallpaper() throws Exception {
        Ui.PathMediaStore.register();
        Gallery87981 activity = start();
        Application app = activity.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        // With checkActivities on, ACTION_SET_WALLPAPER starts only once some activity resolves
        // it.
        Intent setWallpaper = Ui.install(new Intent(Intent.ACTION_SET_WALLPAPER));
        Ui.choose(Ui.longPress(item(activity, 0)), 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER, Ui.nextStarted().getAction());

        // With that handler gone there is no alternate app, so photo_01 (600 px wide) becomes the
        // system wallpaper.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(setWallpaper, "other.app");
        Ui.choose(Ui.longPress(item(activity, 0)), 1);
        assertEquals(600, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        for (int change = 0; change < 2; change++) { // the toast is for the first change only
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Ui.string(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            // The count stays 1 on the second broadcast, so only the first change shows the toast.
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }
}
