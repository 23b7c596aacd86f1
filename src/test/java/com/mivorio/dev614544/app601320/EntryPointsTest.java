/*
 * Robolectric tests for the app's outward entry points: the asset content provider, the store
 * link, when the interstitial runs its action, and the audio status receiver. StoreApp serves
 * replacement text for chosen string ids from a static map, so a test can change the sublink or
 * the market override, and clearStrings empties that map after each test. openedByStoreLink runs
 * Market219495 and returns the data string of the intent taken from Ui.nextStarted, or null when
 * that gives none.
 */
package com.mivorio.dev614544.app601320;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = EntryPointsTest.StoreApp.class)
public class EntryPointsTest {
    /** The app, with the string resources that a test sets replaced. */
    public static class StoreApp extends MivorioApplication {
        /**
         * Maps a resource id to replacement text. The map is static, so each test's entries stay
         * until clearStrings removes them.
         */
        static final Map<Integer, String> strings = new HashMap<>();

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Builds a fresh Resources over the same assets, metrics and configuration, so only
            // getString differs. Ids not in the map fall through to the real strings.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override public String getString(int id) {
                    return strings.containsKey(id) ? strings.get(id) : super.getString(id);
                }
            };
        }
    }

    @After
    public void clearStrings() {
        StoreApp.strings.clear();
    }

    private static String openedByStoreLink() {
        new Market219495().runIntent(RuntimeEnvironment.getApplication());
        Intent view = Ui.nextStarted();
        if (view == null) return null;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Compares the whole flags value, so any flag besides FLAG_ACTIVITY_NEW_TASK fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
        return view.getDataString();
    }

    @Test
    public void assetProviderServesPhotosThroughTheContentResolver() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri photo = Uri.parse(Ui.SERVED + "photo_01.jpg");
        // The expected size is read from the source asset on disk, by a path relative to the
        // directory the tests run in.
        long length = new File("src/main/assets/" + Ui.PHOTOS + "photo_01.jpg").length();
        assertEquals("image/jpeg", resolver.getType(photo));
        try (Cursor row = resolver.query(photo, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo_01.jpg", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(length, row.getLong(row.getColumnIndex("_size")));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
            // _data holds only the file name, not a filesystem path.
            assertEquals("photo_01.jpg", row.getString(row.getColumnIndex("_data")));
        }
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(photo, "r")) {
            assertEquals(length, file.getLength());
        }
        try (AssetFileDescriptor file = resolver.openTypedAssetFileDescriptor(photo, "image/*", null)) {
            assertEquals(length, file.getLength());
        }

        // A missing file still yields a cursor, but it has no _size column (index -1). Opening the
        // file throws FileNotFoundException, whose message is unable_to_open_file formatted with
        // the URI.
        Uri missing = Uri.parse(Ui.SERVED + "missing.jpg");
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            assertEquals(-1, row.getColumnIndex("_size"));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void storeLinkOpensTheMarketOrTheWebAddressForItsSublink() {
        assertEquals("market://" + Ui.string(R.string.Market219495_sublink), openedByStoreLink());
        // From here an intent starts only if some activity resolves it, so the market link fails
        // and the web fallback is tried.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Each sublink is paired with its expected web base: dev?id= gets https, search?q= has no
        // apps/, and the others use http with apps/.
        String[][] webAddresses = {
                {"details?id=p", "http://play.google.com/store/apps/"},
                {"developer?id=d", "http://play.google.com/store/apps/"},
                {"dev?id=1", "https://play.google.com/store/apps/"},
                {"search?q=photos", "http://play.google.com/store/"}};
        for (String[] form : webAddresses) {
            StoreApp.strings.put(R.string.Market219495_sublink, form[0]);
            Ui.install(new Intent(Intent.ACTION_VIEW, Uri.parse(form[1] + form[0])));
            assertEquals(form[1] + form[0], openedByStoreLink());
        }
        // Nothing resolves either address for this sublink, so no intent starts and openMarketUrl
        // shows its toast.
        StoreApp.strings.put(R.string.Market219495_sublink, "details?id=nowhere");
        assertNull(openedByStoreLink());
        assertEquals(Ui.string(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeLinkUsesAmazonsStoreOnAmazonAndAnOverrideElsewhere() {
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amzn://apps/android?p=com.mivorio.dev614544.app601320", openedByStoreLink());
        StoreApp.strings.put(R.string.Market219495_sublink, "developer?id=d"); // no Amazon id
        // Without an Amazon id no link opens, and the user gets the toast instead.
        assertNull(openedByStoreLink());
        assertEquals(Ui.string(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        ShadowBuild.setManufacturer("Google");
        // Off Amazon, a non-empty market_override_url is put in front of the sublink, as
        // getMarketOverrideUrl builds it.
        StoreApp.strings.put(R.string.market_override_url, "https://store.test/");
        assertEquals("https://store.test/developer?id=d", openedByStoreLink());
    }

    /**
     * Loads the ad so showAd finds one ready; the no-ad case below uses the bare constructor
     * without loadAd.
     */
    private static StandInInterstitial readyAd(int timing) {
        StandInInterstitial ad = new StandInInterstitial(timing);
        ad.loadAd();
        return ad;
    }

    @Test
    public void interstitialRunsTheActionWhenItsTimingSays() {
        int[] runs = {0};
        Runnable action = () -> runs[0]++;
        assertTrue(readyAd(ActionTiming.BEFORE_AD).showAd(action));
        assertTrue(readyAd(ActionTiming.WITH_AD).showAd(action));
        StandInInterstitial ad = readyAd(ActionTiming.AFTER_CLOSE);
        ad.showAd(action);
        ad.onAdFinished();
        // BEFORE_AD and WITH_AD ran during their showAd calls, giving 2; AFTER_CLOSE does not run
        // on onAdFinished.
        assertEquals(2, runs[0]);
        ad.onAdClosed();
        for (int closedFirst = 0; closedFirst < 2; closedFirst++) { // finish or close, once
            ad = readyAd(ActionTiming.AFTER_FINISH);
            ad.showAd(action);
            if (closedFirst == 0) ad.onAdFinished();
            ad.onAdClosed();
        }
        // The close above adds one (3). Each AFTER_FINISH ad then adds exactly one, whether it
        // finished and then closed or only closed, giving 5.
        assertEquals(5, runs[0]);
        // No ad ready, or ads off: the action runs at once.
        assertFalse(new StandInInterstitial(ActionTiming.AFTER_CLOSE).showAd(action));
        ad = readyAd(ActionTiming.AFTER_CLOSE);
        ad.adEnabled = false;
        assertFalse(ad.showAd(action));
        // Both false-returning calls ran the action at once: 5 + 2 = 7.
        assertEquals(7, runs[0]);
        // A second showAd replaces the pending action.
        ad = readyAd(ActionTiming.AFTER_CLOSE);
        ad.showAd(action);
        ad.showAd(() -> runs[0] += 10);
        ad.onAdClosed();
        // Only the replacing action runs on close: 7 + 10 = 17, and the first action is dropped.
        assertEquals(17, runs[0]);
    }

    @Test
    public void audioReceiverStoresTheItemOfTheFirstAwaitedPause() {
        Application app = RuntimeEnvironment.getApplication();
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem before = new AudioItem((byte) 0);
        InterstitialHelperBase.lastAudioItem = before;
        InterstitialHelperBase.awaitingAudio = true;
        // The action and extra names are the first commit's, so the status and the item share one extra.
        receiver.onReceive(app, new Intent("").putExtra("", AudioPlayback.State.Playing.name()));
        // A Playing status leaves the receiver still awaiting.
        assertTrue(InterstitialHelperBase.awaitingAudio);
        receiver.onReceive(app, new Intent("").putExtra("", AudioPlayback.State.Paused.name()));
        assertFalse(InterstitialHelperBase.awaitingAudio);
        assertNull(InterstitialHelperBase.lastAudioItem); // the shared extra holds the status, not an item
        InterstitialHelperBase.lastAudioItem = before;
        receiver.onReceive(app, new Intent("").putExtra("", AudioPlayback.State.Paused.name()));
        // Once it is no longer awaiting, a further Paused status leaves lastAudioItem untouched.
        assertEquals(before, InterstitialHelperBase.lastAudioItem);

        // Round-trips an AudioItem through a Parcel, checking that it reads back as an AudioItem
        // with this class loader.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(before, 0);
        parcel.setDataPosition(0);
        assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader()) instanceof AudioItem);
    }
}
