/*
 * Checks three view helpers under Robolectric with a paused main looper. ColumnGridLayoutManager's
 * span count is read after a reattach at a fixed width, once on a large screen and once on a
 * normal one. DetachingRecyclerView must drop its adapter when it leaves its parent, and
 * BlinkController must repeat on the main looper until it is stopped.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private int spanCountAtWidth2000() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new ColumnGridLayoutManager(activity, 3));
        FrameLayout frame = new FrameLayout(activity);
        // The width is fixed at 2000 px. At mdpi that is also 2000 dp.
        frame.addView(recycler, new FrameLayout.LayoutParams(2000, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(frame);
        // Idling runs the pending layout pass so that the manager sees the width.
        shadowOf(Looper.getMainLooper()).idle();
        // attached again, as when a screen comes back, it counts from the initial span count
        frame.removeView(recycler);
        frame.addView(recycler, new FrameLayout.LayoutParams(2000, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColumnGridLayoutManager) recycler.getLayoutManager()).getSpanCount();
    }

    /**
     * On a large mdpi screen the count is expected to move from the initial 3 to 5 at 2000 dp.
     */
    @Config(qualifiers = "w1200dp-h800dp-large-mdpi")
    @Test public void largeScreenSpanCountFollowsTheWidth() {
        assertEquals(5, spanCountAtWidth2000());
    }

    /**
     * On a normal screen the initial 3 must stay at the same width, so the width changes the count
     * only on large screens.
     */
    @Config(qualifiers = "w360dp-h640dp-normal-mdpi")
    @Test public void smallScreenKeepsTheInitialSpanCount() {
        assertEquals(3, spanCountAtWidth2000());
    }

    @Test public void detachingRecyclerViewLetsGoOfItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetachingRecyclerView recycler = new DetachingRecyclerView(activity);
        // An empty adapter is enough, because only whether one is held matters.
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return null;
            }

            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override public int getItemCount() {
                return 0;
            }
        });
        activity.setContentView(recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    @Test public void blinkControllerRepeatsUntilStopped() {
        final int[] runs = {0};
        BlinkController blink = new BlinkController(new Runnable() {
            @Override public void run() {
                runs[0]++;
            }
        });
        blink.start();
        // A second start must not add another repeating chain. With one chain, 1000 ms of looper
        // time gives exactly 2 runs.
        blink.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, runs[0]);
        blink.stop();
        // After stop, another 1000 ms must add no runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, runs[0]);
    }
}
