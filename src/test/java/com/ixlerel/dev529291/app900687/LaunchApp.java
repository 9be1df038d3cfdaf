/*
 * Builds the main audio-player activity under Robolectric with native graphics and prints what it
 * shows. This covers the title, each list row's text, the now-playing title, the elapsed and total
 * times, and whether each playback control is shown. It then renders the window's decor view into
 * an ARGB_8888 bitmap saved as a PNG.
 */
package com.ixlerel.dev529291.app900687;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its host would, prints what the screen shows and writes a picture of it to
 * target/screen.png. Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test public void launch() throws Exception {
        // The services are bound through TestSupport before the activity is built.
        TestSupport.bindServices();
        Audioplayer_1599066174_3824a4a648 screen = Robolectric.buildActivity(Audioplayer_1599066174_3824a4a648.class).setup().get();
        // Idling the main looper runs the work that setup posted, so the list rows and controls
        // are read in their settled state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + screen.getTitle());
        RecyclerView list = screen.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The title is read as the third child of each row. A change to the row layout's child
            // order would break this cast.
            System.out.println("Row " + i + ": " + ((TextView) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(2)).getText());
        }
        System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.track_title)).getText());
        System.out.println("Time: " + ((TextView) screen.findViewById(R.id.time_current)).getText()
                + " / " + ((TextView) screen.findViewById(R.id.time_total)).getText());
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle, R.id.indicator_repeat}) {
            View control = screen.findViewById(id);
            System.out.println(screen.getResources().getResourceEntryName(id) + ": "
                    + (control.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode is what lets draw
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
