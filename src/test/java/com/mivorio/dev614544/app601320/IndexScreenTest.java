package com.mivorio.dev614544.app601320;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
    @Test
    public void launcherShowsOneThumbnailPerIndexEntry() throws Exception {
        Gallery87981 activity = Robolectric.buildActivity(Gallery87981.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        int entries = activity.getResources().getStringArray(R.array.Gallery87981_photo_index_files).length;
        for (int i = 0; i < 200 && ((ImageView) grid.getChildAt(entries - 1).findViewById(R.id.thumbnail)).getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(entries, grid.getChildCount());
        for (int c = 0; c < entries; c++) {
            assertNotNull(((ImageView) grid.getChildAt(c).findViewById(R.id.thumbnail)).getDrawable());
        }
    }
}
