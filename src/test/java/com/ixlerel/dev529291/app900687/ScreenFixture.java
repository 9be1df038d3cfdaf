/*
 * Starts the real screen under Robolectric on top of running service instances, and gives
 * subclasses moves that act like a user. Each test gets fresh services through TestSupport. Every
 * move ends with settle, so the main looper and any started services have run before the test
 * asserts.
 */
package com.ixlerel.dev529291.app900687;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The started screen with its services, and the user's moves on it. */
public abstract class ScreenFixture {
    protected ActivityController<Audioplayer_1599066174_3824a4a648> controller;
    protected Audioplayer_1599066174_3824a4a648 screen;
    protected AudioService service;

    @Before public void setUp() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, which is why
        // tracks show 0:01 as their length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestSupport.reset();
        // Binders are registered before the activity is built, so the screen's bindService calls
        // in its first lifecycle steps reach them.
        TestSupport.bindServices();
        service = TestSupport.service(AudioService.class);
        controller = Robolectric.buildActivity(Audioplayer_1599066174_3824a4a648.class).setup();
        screen = controller.get();
        settle();
    }

    @After public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Lets the main looper and the started services run. */
    void settle() throws Exception {
        // Three rounds, since looper work can start services and a started service can post more
        // looper work.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.startRequestedServices();
        }
    }

    View view(int id) {
        return screen.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id).findViewById(id)).getText().toString();
    }

    void click(int id) throws Exception {
        view(id).performClick();
        settle();
    }

    void tapRow(int index) throws Exception {
        RecyclerView list = (RecyclerView) view(R.id.recycler);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    /** The row shows the current-track mark. */
    boolean marked(int index) {
        RecyclerView list = (RecyclerView) view(R.id.recycler);
        // Child 1 of the row is the mark image; a row without the mark has no drawable.
        return ((ImageView) ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(index).itemView).getChildAt(1))
                .getDrawable() != null;
    }

    void menu(int id) throws Exception {
        shadowOf(screen).clickMenuItem(id);
        settle();
    }

    Menu optionsMenu() {
        // A fresh menu run through create and prepare shows the checked states as they are now.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

}
