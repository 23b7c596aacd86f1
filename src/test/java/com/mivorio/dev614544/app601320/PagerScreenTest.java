/*
 * Robolectric tests that drive the photo pager screen, Gallery87981_Content, the way a user
 * reaches it: each test starts the index activity, taps a thumbnail, and builds the pager from the
 * intent that tap started. The private helpers share that path. fromIndexTap returns the
 * controller, page reaches a page's view by position, captionsVisibility checks that title and
 * caption agree, and optionsMenu fills a fresh menu. The tests cover the opening position, caption
 * state across paging and recreation, menu and long-press actions with the storage permission
 * flow, Up navigation and layout, and AspectRatioImageView measuring.
 */
package com.mivorio.dev614544.app601320;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The qualifiers fix a 360 by 640 dp screen at xhdpi, where 1 dp is 2 px. The pixel values
 * asserted below, such as the page margin and the scroll width of 360, depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagerScreenTest {
    @Before
    public void newProcess() throws Exception {
        // This must run before any activity is built, or Glide's engine from the previous test
        // would serve this one's image loads.
        Ui.newProcess();
    }

    /** Starts the app, taps the thumbnail at position and starts the pager it asks for. */
    private static ActivityController<Gallery87981_Content> fromIndexTap(int position) {
        // setup() runs the index through resume, so the RecyclerView has laid out its holders.
        // Without a holder for that position, the lookup would give null and the click would
        // throw.
        Gallery87981 index = Robolectric.buildActivity(Gallery87981.class).setup().get();
        index.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the intent it started. Ui.nextStarted takes it, passing over
        // permission requests, and a second controller runs the pager with it, extras included.
        return Robolectric.buildActivity(Gallery87981_Content.class, Ui.nextStarted()).setup();
    }

    private static View page(Gallery87981_Content activity, int position) {
        // The page is reached through the adapter rather than the pager's children, so a position
        // always maps to its own fragment whatever the child order.
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, position)).getView();
    }

    private static int captionsVisibility(View page) {
        // Title and caption must share one visibility, or the test fails here. That is why callers
        // only get the title's value.
        assertEquals(page.findViewById(R.id.title).getVisibility(), page.findViewById(R.id.caption).getVisibility());
        return page.findViewById(R.id.title).getVisibility();
    }

    private static MenuBuilder optionsMenu(Gallery87981_Content activity) {
        // A fresh MenuBuilder shows exactly what onCreateOptionsMenu adds, without depending on
        // the menu the action bar builds for itself.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void pagerOpensAtTheTappedPhotoWithCaptionsHidden() throws Exception {
        ActivityController<Gallery87981_Content> controller = fromIndexTap(2);
        Gallery87981_Content activity = controller.get();
        assertEquals(3, activity.pagerAdapter.getCount()); // one page per Gallery87981_photo_files entry
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(32, activity.pager.getPageMargin()); // 16 dp at xhdpi
        AspectRatioImageView photo = (AspectRatioImageView) page(activity, 2).findViewById(R.id.photo);
        // Glide decodes off the main thread, so the drawable only shows up after the looper is
        // idled. idleUntil keeps polling and fails the test if it never arrives.
        Ui.idleUntil(() -> photo.getDrawable() != null);
        assertEquals(500, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // photo_03.jpg
        assertEquals(View.GONE, captionsVisibility(page(activity, 2)));

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Passing true as the default means a missing "CaptionState" key fails the assertion
        // instead of passing by chance.
        assertFalse(saved.getBoolean("CaptionState", true));
        // recreate() saves, destroys and rebuilds the activity. The new instance must restore both
        // the current page and the hidden captions.
        activity = controller.recreate().get();
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals(View.GONE, captionsVisibility(page(activity, 2)));

        Application app = RuntimeEnvironment.getApplication();
        // An intent without the extras a tap adds must leave the pager at position 0.
        activity = Robolectric.buildActivity(Gallery87981_Content.class, new Intent(app, Gallery87981_Content.class)).setup().get();
        assertEquals(0, activity.pager.getCurrentItem());
    }

    @Test
    public void pagingReappliesTheCaptionStateAndClearsTheCurrentView() {
        Gallery87981_Content activity = fromIndexTap(0).get();
        page(activity, 1).findViewById(R.id.title).setVisibility(View.VISIBLE);
        // Page 1 is given a visible title and currentView is pointed at page 0. The assertions
        // after the page change can then only pass if paging reset both.
        activity.pager.currentView = page(activity, 0);
        // Passing false skips the scroll animation, so the page change has taken effect before the
        // next assertion.
        activity.pager.setCurrentItem(1, false);
        assertNull(activity.pager.currentView);
        assertEquals(View.GONE, captionsVisibility(page(activity, 1)));
        // While scrolling, the next page is refreshed too; past the last page nothing is.
        page(activity, 2).findViewById(R.id.title).setVisibility(View.VISIBLE);
        // Position 1 with offset 0.5 is half way from page 1 to page 2, so page 2 is the one
        // refreshed.
        activity.onPageScrolled(1, 0.5f, 360);
        assertEquals(View.GONE, captionsVisibility(page(activity, 2)));
        // Page 2 is the last, so no page 3 exists. This call passes as long as it returns without
        // throwing.
        activity.onPageScrolled(2, 0f, 0);
    }

    @Test
    public void optionsMenuSharesOrSetsTheCurrentPhoto() throws Exception {
        // The path-keyed store is registered before the activity is built, so the wallpaper flow's
        // MediaStore query and insert reach it.
        Ui.PathMediaStore.register();
        Gallery87981_Content activity = fromIndexTap(1).get();
        MenuBuilder menu = optionsMenu(activity);
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        // requiresActionButton is true only for an item declared to always sit in the action bar
        // rather than the overflow.
        assertTrue(((MenuItemImpl) menu.findItem(R.id.share)).requiresActionButton());
        assertNotNull(menu.findItem(R.id.share).getIcon());
        shadowOf(activity).clickMenuItem(R.id.share);
        // Tapped position 1 is the second photo, photo_02.jpg.
        Ui.assertSharesPhoto(Ui.nextStarted(), "photo_02.jpg");
        // Wallpaper: the rationale's positive button asks, a denial does nothing, a grant sets it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        Ui.pressRationale(DialogInterface.BUTTON_POSITIVE);
        // Request code 2 is the one the activity must accept back in onRequestPermissionsResult
        // below.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, Ui.STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial must start nothing at all, not even the chooser.
        assertNull(Ui.nextStarted());
        activity.onRequestPermissionsResult(2, Ui.STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant copies the photo to wallpaper.jpg, asks for a media scan and offers the "Set as"
        // chooser, all checked in Ui.
        Ui.assertSetAsOffered("photo_02.jpg", "wallpaper.jpg");
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShareAndAmazonHasNoWallpaperEntry() {
        Gallery87981_Content activity = fromIndexTap(2).get();
        AlertDialog menu = Ui.longPress(page(activity, 2).findViewById(R.id.photo));
        // The long-press menu has two entries, and the first is in group 1.
        assertEquals(2, Ui.items(menu).size());
        assertEquals(1, Ui.items(menu).get(0).getGroupId());
        // Group 3 is the share entry. choose clicks it and idles the looper so the chooser is
        // started before it is read.
        Ui.choose(menu, 3);
        Ui.assertSharesPhoto(Ui.nextStarted(), "photo_03.jpg");

        // This changes Build.MANUFACTURER as the app sees it, and the pager built next for that
        // manufacturer must leave out set_as_wallpaper.
        ShadowBuild.setManufacturer("Amazon");
        assertNull(optionsMenu(fromIndexTap(0).get()).findItem(R.id.set_as_wallpaper));
    }

    @Test
    public void upOpensTheIndexAndTheContentStaysBelowTheActionBar() {
        Gallery87981_Content activity = fromIndexTap(0).get();
        ActionBar actionBar = activity.getSupportActionBar();
        // Masking with the flag checks only that Up is shown, whatever other display options are
        // set.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        TypedValue overlay = new TypedValue();
        // Passing true follows attribute references to the final value. A data of 0 means the
        // action bar does not overlay the content.
        activity.getTheme().resolveAttribute(R.attr.windowActionBarOverlay, overlay, true);
        assertEquals(0, overlay.data); // DetailOverrides.PinnedNoImage
        int[] location = new int[2];
        activity.pager.getLocationInWindow(location);
        // The pager's top in window coordinates must be at least the action bar's height, so the
        // bar does not cover the photo.
        assertTrue(location[1] >= actionBar.getHeight());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = Ui.nextStarted();
        assertEquals(Gallery87981.class.getName(), up.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back an index already on the stack instead of stacking a
        // new one on top of the pager.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pager finishes itself after starting the index, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }

    private static AspectRatioImageView ratioView(String flags, Drawable drawable) {
        // Every view built here gets widthRatio 0.5 and a reference to @id/pager. Only the flags
        // and the drawable vary, and the reference has an effect only when an ancestor with that
        // id exists.
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flags, flags).addAttribute(R.attr.widthRatio, "0.5").addAttribute(R.attr.referenceId, "@id/pager").build());
        view.setImageDrawable(drawable);
        return view;
    }

    private static int[] measured(AspectRatioImageView view, int width, int height) {
        // Both specs are EXACTLY, so any size that differs from the spec comes from the view's own
        // ratio logic.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void aspectRatioImageViewMeasuresAsItsCommentsSay() {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        // The intrinsic size of 200 by 100 is 2:1, so a width of 300 gives a height of 150 even
        // though the spec asks for exactly 100.
        assertArrayEquals(new int[] {300, 150}, measured(ratioView("1", drawable), 300, 100)); // height follows width
        // Holding the height at 100 and keeping 2:1 gives a width of 200.
        assertArrayEquals(new int[] {200, 100}, measured(ratioView("2", drawable), 300, 100)); // width follows height
        // In a 300 by 300 box, width-bound gives 300 by 150, which fits, so that size is kept.
        assertArrayEquals(new int[] {300, 150}, measured(ratioView("3", drawable), 300, 300)); // both: fits the box
        // Without a drawable there is no ratio, so the view keeps the exact spec of 300 by 100.
        assertArrayEquals(new int[] {300, 100}, measured(ratioView("3", null), 300, 100)); // default measuring
        // A ColorDrawable reports no intrinsic size, so it falls back the same way as a null
        // drawable.
        assertArrayEquals(new int[] {300, 100}, measured(ratioView("3", new ColorDrawable()), 300, 100));

        // An ancestor 400 wide with widthRatio 0.5 and padding 20 caps the width at 180.
        FrameLayout ancestor = new FrameLayout(RuntimeEnvironment.getApplication());
        // This id matches the referenceId that ratioView sets.
        ancestor.setId(R.id.pager);
        // The ancestor is never measured; its only size is these layout params of 400 by 1000.
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 1000));
        AspectRatioImageView view = ratioView("1", drawable);
        view.setPadding(10, 10, 10, 10);
        ancestor.addView(view);
        // The content width of 180 gives a content height of 90 at 2:1. Adding the 20 of padding
        // back gives 200 by 110, even though the spec is 300 by 300.
        assertArrayEquals(new int[] {180 + 20, 90 + 20}, measured(view, 300, 300));
    }
}
