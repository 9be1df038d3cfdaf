/*
 * Base activity for the app's screens. onCreate lets the subclass set its content, then shows the
 * Up arrow in the support action bar when isParentReachable says a parent can be reached.
 * onPostCreate then passes the theme's colorPrimary to onToolbarSwatchReady. ParentChecker decides
 * reachability by trying to load the class names the screen lists in getParentClassNamesArray.
 */
package com.ixlerel.dev529291.app900687;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens: sets the content, the toolbar title and the Up button, and hands
 * the toolbar colour to the screen once it is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /** Decides whether a parent screen can be reached with Up. */
    public static class ParentChecker {
        /** True when one of the screen's parent classes exists. */
        public boolean isReachable(Activity activity, String mode) {
            // The activity must be an AndromoActivity or the cast throws; names are tried in array
            // order and the first one that loads ends the search.
            for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
                try {
                    Class.forName(name);
                    return true;
                } catch (ClassNotFoundException e) {
                    // not part of this app
                }
            }
            // Reached with an empty array or when no listed class loads.
            return false;
        }
    }

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * Fully qualified class names, as Class.forName expects them.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    /** Sets the screen's content view. */
    protected abstract void setContentView();

    /** The toolbar's colours; -1 for none. */
    protected abstract void onToolbarSwatchReady(int color, int secondaryColor);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass sets its content here, before the action bar is looked up below.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // The support action bar is null when the theme has none and none was installed; Up is
        // then skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once creation is complete, after onCreate; -1 as the secondary colour means none.
        onToolbarSwatchReady(ThemeUtils.getAttrColor(this, R.attr.colorPrimary), -1);
    }

    public void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addCommonItems) {
        return super.onCreateOptionsMenu(menu);
    }

    /** Ads may be loaded now; the ad service is not part of this app. */
    public void onDelayedAdLoad() {
    }
}
