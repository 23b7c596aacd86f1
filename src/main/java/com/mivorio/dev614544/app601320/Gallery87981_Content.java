/*
 * Shows the bundled gallery photos as a swipeable pager, with set-as-wallpaper and share actions
 * in the options and context menus. PhotoPagerAdapter builds one PhotoViewerFragment per entry of
 * the photo resource arrays and keeps weak references to live fragments, so a caption change can
 * reach pages that already exist. A wallpaper request passes through requestWallpaperPermission
 * and then setWallpaper. setWallpaper either streams the asset straight into WallpaperManager, or
 * copies it to public storage with prepareImageUri, resolves a MediaStore URI and opens an
 * ATTACH_DATA chooser. bDelaySetWallpaper is shared with the receiver that is registered in
 * onCreate and unregistered in onDestroy, so a success toast follows a direct set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery87981_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	
    /**
     * The pager shown in the layout. Its current item is the index used by every wallpaper and
     * share action.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int nCurrentIndex = -1;

    /**
     * When true, onCreate reads the "index_position" extra to choose the page that opens first.
     */
    private boolean bUseIntentIndex = true;
    /**
     * Computed once when the activity is constructed. It controls whether the wallpaper menu
     * entries exist and whether setWallpaper does anything.
     */
    private boolean bWallpaperOption = !DeviceChecks.isWallpaperDisabled();
    private boolean bShareOption = true;
    /**
     * Final and false, so the captions options item is always removed, and a fresh start begins
     * with captions hidden.
     */
    private final boolean bCaptionOption = false;
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared when that call
     * fails or when the receiver shows its toast.
     */
    private boolean bDelaySetWallpaper = false;
    
    /**
     * Held in a field so the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
		public void onReceive(Context context, Intent intent) {
			// A wallpaper change that arrives while no direct set is pending shows nothing.
			// Clearing the flag means one direct set produces at most one toast.
			if (bDelaySetWallpaper) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				bDelaySetWallpaper = false;
			}
		}			
    }

	/**
	 * Prepares the original photo file (specified by @a photo_index)
	 * for saving as wallpaper.
	 * 
	 * @param photo_index Index of the source photo within the
	 * gallery.
	 * @param as_wallpaper Specifies whether the photo is to
	 * be used as wallpaper or not.
	 * @return Completed, file system URI of the processed photo, or null if the copy failed.
	 */
	private Uri prepareImageUri(int photo_index, boolean as_wallpaper) {
        // Copies the asset into the public Pictures folder under a name not yet taken, then asks
        // the media scanner to index it. If the copy fails, the IOException is logged and null is
        // returned.
        String sSourceUri = getPhotoPath(photo_index);
        Uri endUri = null;

        // The copy is skipped when getPhotoPath found no file for this index, and null is
        // returned.
        if (sSourceUri != "") {
        	Uri sourceUri = Uri.parse(sSourceUri);
        	File file = null;
        	
        	if (sourceUri != null) {
        		String baseName = sourceUri.getLastPathSegment();
            	// The extension keeps its dot, so an asset named "sunset.jpg" gives ".jpg".
            	String fileExt = baseName.substring(baseName.lastIndexOf("."));

            	// For wallpaper use, the source name is swapped for "wallpaper" and the extension
            	// is kept. For example, "sunset.jpg" is saved as wallpaper.jpg, or wallpaper1.jpg
            	// if that name is taken.
            	if (as_wallpaper) {
    	        	if (baseName != null && !"".equals(baseName)) {
    	        		fileExt = baseName.substring(baseName.lastIndexOf("."));
    	        		baseName = "wallpaper";
    	        	} else {
    	        		baseName = "wallpaper";
    	        		fileExt = ".jpg";
    	        	}
    	        } else {
    	        	// For other uses the asset's own file name is kept. "image.jpg" is used only
    	        	// when the URI has no last segment.
    	        	if (baseName == null || "".equals(baseName)) {
    	        		baseName = "image";
    	        		fileExt = ".jpg";
    	        	}
    	        }
            	
    	        File dirPath = null;
    	        // API 8 and later use the platform's public Pictures directory. Older versions
    	        // build the same Pictures/Eyes Wallpaper path under the external storage root.
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    	        	dirPath = new File(Environment.getExternalStoragePublicDirectory(
    		            	Environment.DIRECTORY_PICTURES)
    		        		, File.separator + "Eyes Wallpaper");
    	        } else {
    		        dirPath = new File(Environment.getExternalStorageDirectory()
    		        		+ File.separator + "Pictures"
    		        		+ File.separator + "Eyes Wallpaper");
    	        }
    	        
    	        if (!dirPath.exists()) {
    	        	// The result is not checked; if the folder is missing, the copy below throws
    	        	// and null is returned.
    	        	dirPath.mkdirs();
    	        }
    	        
    	        String absolutePath = dirPath.getAbsolutePath();
    	        String sDestFileUri = null;
    	        if (absolutePath != null) {
    	        	sDestFileUri = uniqueFileUri(absolutePath, baseName, fileExt);
    	        }
    	        endUri = null;
    	        if (sDestFileUri != null) {
    	        	endUri = Uri.parse(sDestFileUri);
    	        	if (endUri != null) {
    	        		file = new File(endUri.getPath());
    	        	}
    	        }
    	        
    	        if (file != null) {
        			try {
        				// sSourceUri is the relative asset path, not a real URI. openFd needs the
        				// asset stored uncompressed in the package; if it throws, the exception is
        				// an IOException, so the catch returns null.
        				AssetFileDescriptor descr = getResources().getAssets()
        					.openFd(sSourceUri);
    					Gallery87981_Content.copyAsset(descr, file);
    					// The scan broadcast indexes the new file. setWallpaper then looks up this
    					// path in MediaStore.
    					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
    							endUri));
    				} catch (IOException e) {
    					e.printStackTrace();
    					endUri = null;
    				}
        		}    	        
            }
        }
        
        return endUri;
	}
	
	private static String uniqueFileUri(String dirPath, String baseName, String fileExt)  {
    	String fileName = baseName + fileExt;
    	File file = new File(dirPath, fileName);
    	for (int i = 1; file.exists(); i++) {
    		fileName = baseName + i + fileExt;
    		file = new File(dirPath, fileName);
		}
		
		return "file://" + dirPath + File.separator + fileName;
    }

	/**
	 * Request code for the storage permission request. It is set to 2, the only code that
	 * onRequestPermissionsResult handles itself.
	 */
	private int permissionRequestCode;
	
	/**
	 * If the storage permission is already granted, sets the current page as wallpaper at once.
	 * Otherwise it asks for the permission, showing a rationale dialog first when the platform
	 * advises one, and onRequestPermissionsResult continues after a grant.
	 */
	private void requestWallpaperPermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, 
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				// One listener serves both buttons. Only OK starts the request; Cancel just closes
				// the dialog and no wallpaper is set.
				DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
		                	ActivityCompat.requestPermissions(Gallery87981_Content.this,
		        					new String[] 
		        					        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
		        					permissionRequestCode);
		                    break;
	
						default:
							break;
						}
					}
				};
				new AlertDialog.Builder(
					this).setMessage(message).setPositiveButton(android.R.string.ok, handler)
					.setNegativeButton(android.R.string.cancel, handler).create().show();
			} else {
            	// Uses the same code 2 so the result reaches the same branch of
            	// onRequestPermissionsResult.
            	ActivityCompat.requestPermissions(this,
            			new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            			2);
            }
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}

    /**
     * Caption state shared by all pages. getItem passes it to new fragments, updateFragment and
     * the caption toggle push it to existing ones, and it is saved under "CaptionState".
     */
    private boolean bCaptionsVisible = bCaptionOption;
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Maps each position to its most recent live fragment. The references are weak so the map
		 * does not keep destroyed fragments alive. The caption toggle in onOptionsItemSelected
		 * reads this map.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		
	    public PhotoPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public int getCount() { 
	        // The page count is the length of the files array. The titles and captions arrays are
	        // indexed by the same position, so they need at least as many entries.
	        return getResources()
	        	.getStringArray(R.array.Gallery87981_photo_files).length; 
	    }
	    
	    @Override
	    public Fragment getItem(int index) {
	    	Fragment fragment = null;
	    	
	    	Resources res = getResources();
			if (res != null) {
				String[] files = res
					.getStringArray(R.array.Gallery87981_photo_files);
				String[] titles = res
					.getStringArray(R.array.Gallery87981_photo_titles);
				String[] captions = res
					.getStringArray(R.array.Gallery87981_photo_captions);
	    		
	    		if (files != null && titles != null && captions != null) {
	    			// The asset path has the same folder prefix as getPhotoPath. If the resources
	    			// are unavailable, getItem returns null.
	    			fragment = PhotoViewerFragment.newInstance(
	    				"Gallery87981/gallery_601320_614544_87981/" + files[index],
	    				titles[index],
	    				captions[index],
	    				bCaptionsVisible,
	    				imageLoader);
	    			
	    		}
	    	}
	    	
	    	return fragment;
	    }
	    
	    @Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // Only the reference is cleared and the map entry stays. The caption loop treats a
	        // cleared reference as having no fragment.
	        WeakReference<Fragment> ref = fragmentCache.get(position);
	        if (ref != null) {
	        	ref.clear();
	        }
	    }
	    
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	// super returns the fragment already attached at this position or creates one through
	    	// getItem. updateFragment also relies on this to reach a page's fragment.
	    	Object ret = super.instantiateItem(container, position);
	    	if (ret != null) {
	    		PhotoViewerFragment fragment = (PhotoViewerFragment) ret;
	    		WeakReference<Fragment> ref = fragmentCache.get(position);
	    		if (ref != null) {
	    			ref.clear();
	    		}
	    		
	    		// Replacing the entry keeps one reference per position, always pointing at the
	    		// newest fragment.
	    		fragmentCache.put(position, new WeakReference<Fragment>(fragment));
	    	}
	    	return ret;
	    }
	}
	
	private void updateFragment(int index, boolean captionState, boolean fromUser) {
		// Out-of-range indexes are ignored, for example the position + 1 passed from
		// onPageScrolled on the last page.
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment =
				(PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);

			if (fragment != null) {
				fragment.setCaptionsVisible(captionState, fromUser);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe, both the page on the left and the page coming in from the right get the
		// current caption state, so the incoming page shows it before it settles.
		updateFragment(position, bCaptionsVisible, false);
		updateFragment(position + 1, bCaptionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing to do here
	}

	@Override
	public void onPageSelected(int position) {
		pager.currentView = null;
		updateFragment(position, bCaptionsVisible, false);
	}

	/**
	 * Copies the asset into target through an 8 KB buffer. Exceptions are logged and rethrown so
	 * that prepareImageUri returns null. The finally block closes both streams, and a failure
	 * while closing also propagates.
	 */
	private static void copyAsset(AssetFileDescriptor source, File target)
			throws IOException {
		byte[] buffer = new byte[8192];
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));
			int length;
			// read returns -1 at the end of the stream, and only the bytes actually read are
			// written, so a final partial chunk is copied exactly.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Assigned in onCreate before the adapter exists, and handed to every fragment that getItem
	 * creates.
	 */
	private ImageLoader imageLoader = null;

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only when the activity uses the material theme.
		return themeHelper.usesTheme(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery87981_activity_title);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	
	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout adContentLayout = findViewById
			(R.id.contentAdLayout);
		AdHelper.loadBanner(this, adContentLayout, AdPlacement.CONTENT);
	}
	
	/**
	 * Swaps each unpinned detail style for its pinned counterpart, so UnpinnedNoImage becomes
	 * PinnedNoImage. Any other style is returned unchanged.
	 */
	@Override protected int getDetailOverridesResId() {
		int nDetail = super.getDetailOverridesResId();
		if (nDetail == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			nDetail = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (nDetail == R.style.DetailOverrides_UnpinnedNoImage) {
			nDetail = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return nDetail;
	}
	
	@Override protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery87981_activity_title);
		
		// After a restore, the saved flag is used and defaults to true if missing. On a fresh
		// start, bCaptionOption is used, which is false.
		bCaptionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : bCaptionOption;
				
		imageLoader = ImageLoader.getInstance
			(Gallery87981_Content.this);

		// look for delayed set wallpaper message
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver stays registered for the whole life of the activity, until onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// The 16 dp margin is converted with the display density, giving for example 32 px at
		// density 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		// The activity itself listens for page changes so that caption state follows swipes.
		pager.setOnPageChangeListener(this);

		int nIndex = -1;

		if (bUseIntentIndex) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The default of -1 leaves the pager on its first page.
				nIndex = extras.getInt("index_position", -1);
			}
		}
		
		if (nIndex != -1) {
			// false jumps straight to the page without animating through the ones before it.
			pager.setCurrentItem(nIndex, false);
		}
		
		LinearLayout adContentLayout = findViewById
				(R.id.contentAdLayout);
			AdHelper.loadBanner(this, adContentLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("CaptionState", bCaptionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Set before super, so the flag holds the saved value before the base class restores
			// its state.
			bCaptionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * Returns the relative asset path for a valid index with a non-empty entry, and an empty
	 * string otherwise. For example, index 5 in a three-entry array gives an empty string.
	 */
	private String getPhotoPath(int index) {
		Resources res = getResources();
		String[] files = res
				.getStringArray(R.array.Gallery87981_photo_files);
		String photo_path = "";
		if (index >= 0 && index < files.length) {
			if (!"".equals(files[index])) {
				photo_path = "Gallery87981/" + "gallery_601320_614544_87981" +
						"/" + files[index];
			}
		}
		return photo_path;
	}

	/**
	 * Does nothing unless the wallpaper option is on. There are two routes: a direct stream into
	 * WallpaperManager on old platforms without set-as support, and a public file plus an
	 * ATTACH_DATA chooser otherwise.
	 */
	private void setWallpaper(int index) {
		if (bWallpaperOption) {
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsSupport()) {
				String photo_path = getPhotoPath(index);
				if (photo_path != "") {
			        try {
						// The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
						// broadcast that follows gets its toast. On an IOException it is lowered
						// again and a failure toast is shown.
						bDelaySetWallpaper = true;
				        InputStream photo_stream = getResources().getAssets()
				        		.open(photo_path);
				        try {
				        	WallpaperManager.getInstance(this).setStream(photo_stream);
				        } finally {
				        	photo_stream.close();
				        }

				        getActivityTitleForAnalytics();
			        } catch (IOException e) {
			        	bDelaySetWallpaper = false;
			            Toast.makeText(Gallery87981_Content.this, 
			            		R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        }
					
				}
				// Returns here so that the old-platform route never reaches the chooser route
				// below.
				return;
			}

			if (bWallpaperOption) {
				String photo_path = getPhotoPath(index);
		        if (photo_path != "") {
		        	// bWallpaperOption is true here, so the copy is named wallpaper<n> with the
		        	// source extension.
		        	Uri imageUri = prepareImageUri(index, bWallpaperOption);
		        	if (imageUri == null) {
		        		Toast.makeText(Gallery87981_Content.this,
		        				R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		        		return;
		        	}

	            	// check whether file already has an associated 
	            	// media content uri
	            	
	        		File file = new File(imageUri.getPath());
	        		String fileName = file.getAbsolutePath();
	            	
	        		// Looks up the copied file's path in MediaStore so that an existing entry is
	        		// reused instead of inserting a second one.
	        		Cursor cursor = getContentResolver()
    					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
    							new String[] { MediaStore.Images.Media._ID },
    							MediaStore.Images.Media.DATA + "=? ",
    							new String[] { fileName }, null);

	            	if (cursor != null && cursor.moveToFirst()) {
	            		// URI pre-exists, so use that
	            		
	        			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
	        			
	    				// Builds the content URI of the existing row, for example id 42 appended
	    				// to the external images URI.
	    				imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                			String.valueOf(id));
	            	} else if (file.exists()) {
	            		// URI does not exist, so register this file as
	            		// a media content URI

	            		// photo does not yet exist, so add to media provider
	            		ContentValues values = new ContentValues();
	                    values.put(MediaStore.Images.Media.DATA, fileName);
	                   
	                    // Registers the path as a new image and uses the content URI the provider
	                    // returns, or null if none.
	                    imageUri = getContentResolver().insert(
	                    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                    		values);
	            	} else {
	            		// file doesn't exist, so can't set wallpaper using this
	            		// method
	            		
	            		imageUri = null;
	            	}
	            	// The cursor is closed after whichever of the three branches ran.
	            	if (cursor != null) cursor.close();
	            	
	        		if (imageUri != null) {
	        			// ACTION_ATTACH_DATA with an image type lets other apps offer to use the
	        			// image, for example as wallpaper. The grant flags give the chosen app
	        			// access to the URI.
	        			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	                    intent.setDataAndType(imageUri, "image/*");
	                    intent.putExtra("mimeType", "image/*");
	                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	                    Intent chooser_intent = Intent.createChooser(intent,
	                    	getString(R.string.set_as_chooser_title));
	                    chooser_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	            		getActivityTitleForAnalytics();
	            		
	            		try {
	            			startActivity(chooser_intent);
	            		} catch (ActivityNotFoundException ex) {
	            			if (WallpaperHelper.hasAlternateWallpaperApp()) {
	            				// attempt to use the alternate wallpaper app
	            				
	            				WallpaperHelper.openAlternateWallpaperApp(this);
	            			} else {
	            				// no wallpaper apps installed, so
	            				// set the wallpaper directly
	            				
	            				try {
	            					if (photo_path != "") {
	            				        try {
	            							bDelaySetWallpaper = true;
	            					        InputStream photo_stream = getResources().getAssets()
	            					        		.open(photo_path);
	            					        try {
	            					        	WallpaperManager.getInstance(this).setStream(photo_stream);
	            					        } finally {
	            					        	photo_stream.close();
	            					        }

	            					        getActivityTitleForAnalytics();
	            				        } catch (IOException e) {
	            				        	bDelaySetWallpaper = false;
	            				            Toast.makeText(Gallery87981_Content.this, 
	            				            		R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	            				        }
	            						
	            					}
	            				} catch (NullPointerException e) {
	            				}
	            			}
	            		}
	        		}
		        }
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The group id identifies the action: 1 for wallpaper and 3 for share. Every item id is 0,
		// so onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (bWallpaperOption) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (bShareOption) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (bWallpaperOption) {
					requestWallpaperPermission();
				}
				return true;
				
			case 2:
				return true;
				
			case 3:
				if (bShareOption) {
					Intent share_intent = createShareIntent(index);
					if (share_intent != null) {
						startActivity(share_intent);
					}
				}
				return true;
					
			default:
				break;
			}
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// remove captions menu item if captions are disabled
			if (!bCaptionOption) {
				// bCaptionOption is final and false, so the captions item is always removed.
				menu.removeItem(R.id.captions);
			}

			// remove wallpaper menu item if wallpaper is disabled
			
			if (!bWallpaperOption) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (bShareOption) {
			// The share item is added in code with group 0 and is always shown as an action-bar
			// icon.
			MenuItem shareItem = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds an ACTION_SEND chooser of type image/jpeg. Its EXTRA_STREAM is a content URI that
	 * names the app's asset provider followed by the asset path. Returns null when sharing is off
	 * or the index has no file.
	 */
	private Intent createShareIntent(int index) {
		Intent share_intent = null;
		
		if (bShareOption) {
			share_intent = null;

			if (bShareOption) {
				share_intent = new Intent(Intent.ACTION_SEND);

				share_intent.setType("image/jpeg");

				String photo_path = getPhotoPath(index);
				if (photo_path != "") {
					share_intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("content://com.mivorio.dev614544.app601320.provider.FileAssetProvider/"
								+ photo_path));
				} else {
					share_intent = null;
				}
			}
			
			if (share_intent != null) {
				share_intent = Intent.createChooser(share_intent,
					getString(R.string.share_using));
			}
		}
		
		return share_intent;
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			requestWallpaperPermission();
			break;
			
		case R.id.share:
			// No intent for an empty entry, as in onContextItemSelected.
			Intent share_intent = createShareIntent(pager.getCurrentItem());
			if (share_intent != null) {
				startActivity(share_intent);
			}
			break;
			
		case R.id.captions:
			// The new state goes to the current page with fromUser true. Every other page with a
			// live fragment in the cache then gets it with fromUser false, and pages whose
			// references were cleared are skipped.
			bCaptionsVisible = !bCaptionsVisible;
			int currentIndex = pager.getCurrentItem();
			updateFragment(currentIndex, bCaptionsVisible, true);
			
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				PhotoViewerFragment fragment = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get
						(i);
				if (ref != null) {
					fragment = (PhotoViewerFragment) ref.get();
				}
				
				if (i != currentIndex && fragment != null) {
					fragment.setCaptionsVisible(bCaptionsVisible, false);
				}
			}
			break;
			
		default:
            return super.onOptionsItemSelected(item);
		}
		
	    return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        	case 2: {
        		// An empty grantResults array, as when the request is interrupted, or a denial
        		// leaves the wallpaper unchanged.
        		if (grantResults.length > 0
        					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        			setWallpaper(pager.getCurrentItem());
                }
        		break;
        	}
        		
        	default:
        		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}
}
