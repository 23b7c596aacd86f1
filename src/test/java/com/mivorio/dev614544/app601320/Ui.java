/*
 * Shared helpers that let the screen tests act as a user or the system would, and check the
 * intents the app started. Most steps end by idling the main looper, so posted work such as
 * dialogs and click handling has run before the caller asserts. nextStarted pulls from the
 * application's queue of started activities, so each call uses up one intent, and tests read them
 * in the order the app started them. PathMediaStore takes over the MediaStore authority and must
 * be registered before the wallpaper flow runs.
 */
package com.mivorio.dev614544.app601320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** What the screen tests do as a user or the system would. */
final class Ui {
    /**
     * This relative path is used both to build expected content URIs and to read the source photos
     * under src/main/assets.
     */
    static final String PHOTOS = "Gallery87981/gallery_601320_614544_87981/";
    /**
     * The content URI the app is expected to hand out for a photo is this prefix plus the photo's
     * file name.
     */
    static final String SERVED = "content://com.mivorio.dev614544.app601320.provider.FileAssetProvider/" + PHOTOS;
    static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Glide keeps one engine per process: each test gets a new one, as a new process would. */
    static void newProcess() throws Exception {
        // tearDown is not public, so it is reached by reflection. Invoking it on null works
        // because it is static.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // The retriever's cached application-level RequestManager is cleared too, since it was
        // made by the engine just torn down.
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This polls at most 250 times with 20 ms sleeps, about 5 s, idling the main looper each
        // round so results posted by background loads are delivered.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the condition is still false after the last round, the test fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Long-presses the view and returns the context menu's dialog. */
    static AlertDialog longPress(View view) {
        // performLongClick returns true only if a listener or context menu handled the press.
        assertTrue(view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<MenuItem> items(AlertDialog menu) {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            items.add((MenuItem) menu.getListView().getItemAtPosition(i));
        }
        return items;
    }

    static void choose(AlertDialog menu, int groupId) {
        List<MenuItem> items = items(menu);
        for (int i = 0; i < items.size(); i++) {
            // Every item in the group is clicked, not just the first, so a group with several
            // items gets several clicks.
            if (items.get(i).getGroupId() == groupId) {
                menu.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the permission rationale dialog. */
    static void pressRationale(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler and anything it posts run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, passing over permission requests. */
    static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    static Intent chosen(Intent chooser) {
        // This checks that the intent is a chooser before unwrapping the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Installs an app, package "other.app", that takes the intent; returns the intent. */
    static Intent install(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "Main";
        // After this, package-manager lookups for an intent equal to this one find a single
        // activity, other.app/Main.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        return intent;
    }

    static void assertSharesPhoto(Intent chooser, String file) {
        // The title extra is a CharSequence, so it is compared as a String against the resource
        // text.
        assertEquals(string(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(SERVED + file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static File wallpaperDir() {
        // The copy is expected in a folder of that name inside the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Eyes Wallpaper");
    }

    /** Checks the photo's copy, its scan and the "Set as" chooser; returns the media URI. */
    static Uri assertSetAsOffered(String photo, String copyName) throws IOException {
        File copy = new File(wallpaperDir(), copyName);
        // The copy must match the bundled asset byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", PHOTOS, photo)), Files.readAllBytes(copy.toPath()));
        boolean scanned = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The |= means any one broadcast asking for a scan of the copy's exact path is enough.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                    && copy.getPath().equals(broadcast.getData().getPath());
        }
        assertTrue(scanned);
        // The chooser must be the next started activity once permission requests are passed over.
        Intent chooser = nextStarted();
        assertEquals(string(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chosen(chooser);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data URI is returned so callers can check what the app points "Set as" at.
        return attach.getData();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A media store that takes rows by _data path, as the older Androids this flow was written for. */
    static final class PathMediaStore extends ContentProvider {
        /**
         * A path's index plus one is its row id, shared by query and insert.
         */
        final List<String> paths = new ArrayList<>();

        static PathMediaStore register() {
            PathMediaStore store = new PathMediaStore();
            // This registers the store for the MediaStore authority in the shadow content
            // resolver, so it takes that authority's calls in this test.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
            return store;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            // The lookup path is taken from the first selection argument. The row holds one value,
            // so callers must ask for exactly one column, because MatrixCursor rejects rows whose
            // length differs from the column count. An unknown path gives an empty cursor.
            if (paths.contains(args[0])) rows.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            return rows;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Ids start at 1: the first insert returns id 1. If the same path is inserted twice,
            // query still returns the first id.
            return ContentUris.withAppendedId(uri, paths.size());
        }
        /**
         * Type, delete and update do nothing here and report no type and no rows changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
