/*
 * Launches the app the way a launcher would, by resolving the package's launch intent and building
 * whichever activity it names. It then waits until the grid's last thumbnail has loaded, counts
 * the thumbnails shown, draws the window to target/screen.png and prints the activity, its title
 * and the count. NATIVE graphics mode gives the Canvas real pixels to write into the PNG.
 */
package com.mivorio.dev614544.app601320;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a launcher would (see README): mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity the manifest names instead of a hard-coded class.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        final int entries = grid.getAdapter().getItemCount();
        // The adapter count picks the last child, and the wait ends once that child's thumbnail
        // has a drawable.
        Ui.idleUntil(() -> ((ImageView) grid.getChildAt(entries - 1).findViewById(R.id.thumbnail)).getDrawable() != null);
        int shown = 0;
        // This counts over laid-out children only, so entries that are off screen are not part of
        // shown.
        for (int c = 0; c < grid.getChildCount(); c++) {
            shown += ((ImageView) grid.getChildAt(c).findViewById(R.id.thumbnail)).getDrawable() != null ? 1 : 0;
        }

        final android.view.View screen = activity.getWindow().getDecorView();
        // The decor view already has its size from setup(). ARGB_8888 keeps full colour and alpha
        // for the PNG.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root when
        // run by mvn.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + ", title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("Thumbnails shown: " + shown + ", screen: target/screen.png");
    }
}
