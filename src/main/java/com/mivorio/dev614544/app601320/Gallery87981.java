/*
 * Shows photos bundled as app assets in a grid or list of thumbnails and lets the user open one in
 * a detail screen, share it, or set it as wallpaper from a long-press context menu. PhotoAdapter
 * reads asset filenames from a string array and binds thumbnails through ImageLoader.
 * ThumbnailHolder sends taps to openPhotoDetail and builds the context menu, where the group id
 * picks the action and the item id carries the adapter position. The wallpaper path may first ask
 * for storage write permission, keeping the position in pendingPosition so
 * onRequestPermissionsResult can resume it. It then either opens an attach-data chooser on a
 * MediaStore copy of the asset or streams the asset into WallpaperManager, with wallpaperPending
 * letting the registered receiver confirm the change.
 */
package com.mivorio.dev614544.app601320;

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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import com.mivorio.dev614544.app601320.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as its own PhotoClickListener, so the adapter's holders call back into this activity for
 * taps.
 */
public class Gallery87981 extends MivorioActivity implements PhotoClickListener {
    /**
     * Static flags shared with the nested ThumbnailHolder; they decide whether the context menu is
     * attached and which entries it shows.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once, when the class loads, from DeviceChecks; it gates the menu entry, the
     * context-item handler and both checks inside setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !DeviceChecks.isWallpaperDisabled();
    private static final MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    /**
     * -1 is the "not resolved yet" sentinel; onCreate fills it in only while it still holds -1.
     */
    int accentColor = -1;
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before a wallpaper permission request; the rationale dialog's callback reuses it,
     * and onRequestPermissionsResult only acts on code 2.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for the write permission; it is read back once the
     * grant arrives.
     */
    private int pendingPosition;
    private int selectedIndex = -1;
    /**
     * True only while a direct WallpaperManager set is in progress, so the receiver toasts for
     * changes this screen made and not for others.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private final BroadcastReceiver changeReceiver = new WallpaperChangeReceiver();
    /**
     * Both are derived from the display size in onCreate; columnWidth is also used as the square
     * thumbnail size.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Any value other than 1 falls back to a single-column list in onCreate.
     */
    private int layoutType = 1; // 0 = list, 1 = grid

    /**
     * Resolves the detail activity by class name at runtime and passes the tapped position as the
     * "index_position" extra. CLEAR_TOP means that, if the detail screen is already in the task,
     * the activities above it are removed. The launch goes through ActivityLauncher rather than
     * startActivity.
     */
    @Override
    public final void openPhotoDetail(int index) {
        try
        {
            final Class<?> detailClass = Class.forName("com.mivorio.dev614544.app601320.Gallery87981_Content");
            final Intent i = new Intent(this, detailClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", index);

            ActivityLauncher.launch(this, i);
        }
        catch (final ClassNotFoundException ignored)
        {
            // This shouldn't happen
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery87981_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Names of parent activities, read from a resource array, used by the base class.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent is reachable only when the theme helper reports the "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.usesTheme(this, "material");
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
     * The item id carries the adapter position set by ThumbnailHolder. The group id picks the
     * action: 1 sets a wallpaper, 3 shares, and 2 does nothing. These three groups return true
     * even when the feature flag is off; every other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = item.getItemId();

        // -1 is RecyclerView's NO_POSITION, which the holder passes on when it is not bound; such
        // items go straight to the superclass.
        if (position != -1)
        {
            switch(item.getGroupId())
            {
                case 1: // Set as wallpaper
                    if (Gallery87981.wallpaperEnabled)
                    {
                        final int writeStoragePermissionCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // If we don't have permission to save a file to external storage, we can't set the wallpaper

                        permissionRequestCode = 2;
                        // Stored before the permission check, so both the immediate path below and
                        // the later permission callback use the same position.
                        pendingPosition = position;

                        if (writeStoragePermissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                            // Check to see if we ever want to show an explanation
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // We do, so show an explanation for the request
                                final String message = getString(R.string.file_save_permission_request);
                                // One listener serves both buttons; only OK goes on to the system
                                // permission request, and Cancel just closes the dialog.
                                final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, final int clickButtonId) {
                                        if (clickButtonId != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }

                                        // If the user chose OK, request the permission
                                        ActivityCompat.requestPermissions(Gallery87981.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

                                        return;
                                    }
                                };
                                (new android.support.v7.app.AlertDialog.Builder(this))
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, buttonClickListener)
                                        .setNegativeButton(android.R.string.cancel, buttonClickListener)
                                        .create()
                                        .show();
                                // The event is consumed here; the wallpaper is set later from
                                // onRequestPermissionsResult if the grant succeeds.
                                return true;
                            } else {
                                // We don't, so ActivityCompat.requestPermissions directly
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                            return true;
                        }

                        // We already have permission, so set the wallpaper directly
                        setAsWallpaper(pendingPosition);
                    }

                    break;
                case 2:
                    break;
                case 3: // Share
                    if (Gallery87981.shareEnabled) {
                        // A null intent means the photo has no filename at this position; the
                        // event is still reported as handled below.
                        final Intent shareIntent = createShareIntent(position);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for system wallpaper changes so the success toast can be shown after a direct
        // WallpaperManager set.
        registerReceiver(this.changeReceiver, filter);

        if (accentColor == -1) accentColor = ColorResolver.resolveAccentColor(this);

        // Set up activity
        setToolbarTitle(R.string.Gallery87981_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter screen side. For a 1920x1080 landscape display,
            // min(640, 360) = 360, so 1920 / 360 = 5 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            columnCount = display.getWidth() / columnWidth;
            // Rounds the column count up when the width does not divide evenly, so columns are
            // never wider than the starting width. In the example, 5 < 5.33, so the count becomes
            // 6.
            if (columnCount < (double)display.getWidth() / columnWidth) {
                ++columnCount;
            }
            // Spreads the width evenly over the final count: 1920 / 6 = 320 pixels per column.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // Case 1 builds a grid with columnCount spans; case 0 and any unknown value give a
            // vertical list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new ColumnGridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives columnWidth as the thumbnail edge and this activity as its
            // click listener.
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Loads the content banner into its layout slot; onDelayedAdLoad repeats the same call.
        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        this.unregisterReceiver(this.changeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 2 is handled here, and it is not passed on to the superclass. An empty
     * grantResults array, as in an interrupted request, counts as a denial and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2: {
                // If our request was denied, nothing to do
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // We have permission, so set the wallpaper
                    setAsWallpaper(pendingPosition);
                }
                return; // Save Permission
            }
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

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and the ad slot looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }

    private Uri createFile(final int photoPosition, final boolean save) {
        final String filename_base_input = "image";
        final String filename_base_output = "wallpaper";
        final String filename_extension_input = ".jpg";

        // First, locate the photo we're creating a wallpaper from
        String fileUrlString = this.assetPath(photoPosition);
        if (fileUrlString == "") return null;
        final Uri fileUri = Uri.parse(fileUrlString);
        if (fileUri == null) return null;

        // Fetch the original photo's name so the output has the same name if possible
        final String sourceFileName = fileUri.getLastPathSegment();
        // Takes the extension from the last dot onward, dot included, so "a.b.png" yields ".png".
        String filename_extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
        String filename_base = "";

        if (save) {
            if (sourceFileName == null || "".equals(sourceFileName)) {
                filename_base = filename_base_output;
                filename_extension = filename_extension_input;
            }
            else {
                filename_extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                filename_base = filename_base_output;
            }
        }
        else {
            if (sourceFileName == null || "".equals(sourceFileName)) {
                filename_base = filename_base_input;
                filename_extension = filename_extension_input;
            }
            else {
                filename_base = sourceFileName;
            }
        }

        File wallpaperDirectory;
        // From FROYO on, the public Pictures directory comes from the platform API; older builds
        // build the same path by hand from the storage root.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            wallpaperDirectory = new File(
                    Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                    File.separator + "Eyes Wallpaper"
            );
        }
        else {
            wallpaperDirectory = new File(
                    Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Eyes Wallpaper"
            );
        }

        // If it doesn't exist, then create it
        if (!wallpaperDirectory.exists()) {
            // Creates any missing parent folders as well as the target folder.
            wallpaperDirectory.mkdirs();
        }

        String fileListUrl = wallpaperDirectory.getAbsolutePath();
        if (fileListUrl != null) fileListUrl = Gallery87981.uniqueFileUrl(fileListUrl, filename_base, filename_extension);

        Uri outputFileUri = null;
        if (fileListUrl != null) outputFileUri = Uri.parse(fileListUrl);
        File outputFile = null;
        if (outputFileUri != null) outputFile = new File(outputFileUri.getPath());

        if (outputFile != null) {
            try {
                // open asset input stream
                AssetFileDescriptor afd = getResources().getAssets().openFd(fileUrlString);

                // The asset is read through a file descriptor from the asset manager and copied to
                // the new file.
                Gallery87981.copyStream(afd, outputFile);

                // The scan lets the MediaStore lookup in setAsWallpaper and other gallery apps
                // find the copied image.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));
            } catch (IOException e) {
                e.printStackTrace();
                // No URI for a copy that failed: the caller shows the failure.
                outputFileUri = null;
            }
        }

        return outputFileUri;
    }

    /**
     * Builds an ACTION_SEND chooser for a JPEG whose stream is a content URI made of the app's
     * asset provider authority plus the asset path. Receivers therefore read the bundled asset
     * through that provider and no file copy is made. It returns null when the position has no
     * filename.
     */
    private Intent createShareIntent(final int photoPosition) {
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        final String assetPath = this.assetPath(photoPosition);
        if (assetPath == "") return null;

        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev614544.app601320.provider.FileAssetProvider/" + assetPath));

        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }

    /**
     * Maps a position to its path under this gallery's asset folder. It reads photo_files, while
     * the adapter lists photo_index_files, so both arrays must share the same order for a menu
     * action to act on the tapped thumbnail. A position past the array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String assetPath(final int photoPosition) {
        final String[] filenames = getResources().getStringArray(R.array.Gallery87981_photo_files);
        if (!"".equals(filenames[photoPosition])) {
            return "Gallery87981/gallery_601320_614544_87981/" + filenames[photoPosition];
        }
        return "";
    }

    /**
     * Tries three strategies in turn. On old devices without set-as support, it streams the asset
     * straight into WallpaperManager. Otherwise it offers an attach-data chooser on a MediaStore
     * copy. If no activity handles that chooser, it opens an alternate wallpaper app when one
     * exists, and failing that sets the asset directly.
     */
    private void setAsWallpaper(final int photoPosition) {
        if (!Gallery87981.wallpaperEnabled) return;

        // On pre-Gingerbread devices without chooser support, set the wallpaper directly from the asset
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsSupport()) {
            try {
                // Find the asset to set as wallpaper
                final String imageBitmapFileName = this.assetPath(photoPosition);
                if (imageBitmapFileName == "") return;

                // Raised before setStream so the wallpaper-changed broadcast caused by this call
                // is recognised by the receiver.
                this.wallpaperPending = true;

                // open asset input stream
                final InputStream imageBitmapStream = getResources().getAssets().open(imageBitmapFileName);

                // set as wallpaper
                try {
                    WallpaperManager.getInstance(this)
                            .setStream(imageBitmapStream);
                } finally {
                    // Closed in finally so the asset stream is released even when setStream
                    // throws.
                    imageBitmapStream.close();
                }

                this.getActivityTitleForAnalytics();
            } catch (IOException e) {
                // Cleared on failure so a later wallpaper change made elsewhere does not produce a
                // success toast.
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

            return;
        }

        if (!Gallery87981.wallpaperEnabled) return;

        // Find the asset to set as wallpaper
        final String imageBitmapFileName = this.assetPath(photoPosition);
        if (imageBitmapFileName == "") return;

        // Copy the wallpaper out to SD Card so we can reference a URI for it
        final Uri wallpaperFileUri = this.createFile(photoPosition, Gallery87981.wallpaperEnabled);
        if (wallpaperFileUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }

        final File wallpaperFile = new File(wallpaperFileUri.getPath());
        final String fileAbsolutePath = wallpaperFile.getAbsolutePath();
        // Looks for an existing MediaStore row whose DATA column equals the copied file's absolute
        // path, as the scan broadcast may already have added it.
        final Cursor cursor = this.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{fileAbsolutePath},
                null
        );

        Uri mediaUri = null;
        if ((cursor != null) && cursor.moveToFirst()) {
            final int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
        } else if (wallpaperFile.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, fileAbsolutePath);
            mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) cursor.close();

        if (mediaUri != null) {
            final Intent attachDataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachDataIntent.setDataAndType(mediaUri, "image/*");
            attachDataIntent.putExtra("mimeType", "image/*");
            // Read and write grants let the app chosen from the chooser open the image through the
            // MediaStore URI.
            attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final Intent setAsWallpaperIntent = Intent.createChooser(attachDataIntent, getString(R.string.set_as_chooser_title));
            setAsWallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivityTitleForAnalytics();
            try {
                // wallpaperPending stays false on this route, so the receiver shows no toast when
                // the chosen app changes the wallpaper.
                startActivity(setAsWallpaperIntent);
                return;
            } catch (final ActivityNotFoundException ignored) {
                // If no activity handles the chooser, fall back
                if (WallpaperHelper.hasAlternateWallpaperApp()) {
                    WallpaperHelper.openAlternateWallpaperApp(this);
                    return;
                }

                try {
                    // Set the wallpaper directly from the asset
                    try {
                        // Find the asset to set as wallpaper
                        if (imageBitmapFileName == "") return;

                        final InputStream imageBitmapStream = getResources().getAssets().open(imageBitmapFileName);

                        // Set only after the asset opens, so a failed open leaves the flag false.
                        this.wallpaperPending = true;
                        // set as wallpaper
                        try {
                            WallpaperManager.getInstance(this)
                                    .setStream(imageBitmapStream);
                        } finally {
                            imageBitmapStream.close();
                        }

                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                    return;
                } catch (final NullPointerException ignored2) {
                    return;
                }
            }
        }
    }

    /**
     * Copies the descriptor's bytes to destinationFile in 8192-byte chunks until read returns -1.
     * Both streams are closed in finally. An IOException from the copy or from closing is printed
     * and then rethrown, which makes createFile return null.
     */
    private static void copyStream(final AssetFileDescriptor afd, final File destinationFile) throws IOException {
        {
            InputStream in = null;
            OutputStream out = null;

            try {
                final byte[] buffer = new byte[8192];

                in = new BufferedInputStream(afd.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(destinationFile));

                int count = -1;

                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (final IOException e) {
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
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                    throw ioe;
                }
            }
        }
    }

    private static String uniqueFileUrl(final String outDir, final String base, final String ext) {
        String fileName = base + ext;

        File dataFile = new File(outDir, fileName);

        int index = 0;

        while (dataFile.exists()) {
            index++;

            fileName = base + index + ext;

            dataFile = new File(outDir, fileName);
        }

        return "file://" + outDir + File.separator + fileName;
    }

    /**
     * Binds thumbnails for every name in the index array. Each cell is a square of thumbnailSize
     * pixels whose image comes from ImageLoader.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        int photoIndexArrayId = R.array.Gallery87981_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private final PhotoClickListener clickListener;

        public PhotoAdapter(final Context context, final int thumbnailSize, final PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // The name list is read once here, so getItemCount stays fixed for this adapter's
            // lifetime.
            this.photoFiles = this.resources.getStringArray(this.photoIndexArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        // Number of photos in the index
        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        // Used to display the image resource for a given position, with lazy loading enabled.
        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The view's tag records which asset it is waiting for. When the loader returns a
            // drawable at once, that image is shown and the tag cleared; otherwise the callback
            // receives the view and filename for later delivery.
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                final String imageFilename = "Gallery87981/gallery_601320_614544_87981/" + this.photoFiles[position];

                final ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, imageFilename);
                thumbnailHolder.thumbnail.setTag(imageFilename);
                final BitmapDrawable imageSrc = this.imageLoader.load(imageFilename, callback);
                if (imageSrc != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(imageSrc);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Create a new view.
            final View  v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the square size and the activity's click listener.
            return new ThumbnailHolder(v, this.thumbnailSize, this.clickListener);
        }

        /**
         * Sends a tap to openPhotoDetail and a long press to a context menu. Both pass the
         * holder's current adapter position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener = null;
            ImageView thumbnail = null;

            public ThumbnailHolder(final View itemView, final int thumbnailSize, final PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                // The context menu is attached only when at least one of wallpaper or share is
                // enabled.
                if (Gallery87981.wallpaperEnabled || Gallery87981.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    // Forces a square thumbnail whose edge is the column width computed in
                    // onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View v) {
                if (clickListener != null) {
                    final int photoPosition = this.getAdapterPosition();
                    clickListener.openPhotoDetail(photoPosition);
                    return;
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // Set the context menu
                final int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery87981.wallpaperEnabled) {
                    // Group ids 1 and 3 must match the cases in onContextItemSelected, and the
                    // position travels as the item id.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery87981.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A non-static inner class, so it reads and clears the activity's wallpaperPending flag. It
     * toasts at most once for each direct set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery87981.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery87981.this.wallpaperPending = false;
            }
        }

    }
}
