/*
 * Data binding for a layout rooted in a DrawerLayout with a CoordinatorLayout inside it. It
 * exposes ten mapped views, two of them ViewStub slots wrapped in ViewStubProxy for the app bar
 * and the music controls. It declares no variables and observes no fields, so its only state is
 * dirtyFlags, which the constructor's invalidateAll marks and executeBindings clears. Each
 * execution pass forwards to each stub's child binding when that binding exists.
 */
package com.ixlerel.dev529291.app900687.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlerel.dev529291.app900687.R;

public final class MainLayoutBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts bindingInfo = null;
    /**
     * Maps eight view ids to slots 2 to 9 of the bindings array. Slots 0 and 1 are not listed
     * here; the constructor reads them as the drawer and coordinator layouts.
     */
    private static final SparseIntArray sparseIds;
    static {
        sparseIds = new SparseIntArray();
        sparseIds.put(R.id.background_image, 2);
        sparseIds.put(R.id.app_bar, 3);
        sparseIds.put(R.id.music_controls, 4);
        sparseIds.put(R.id.bannerScrimStart, 5);
        sparseIds.put(R.id.bannerScrim, 6);
        sparseIds.put(R.id.bannerDivider, 7);
        sparseIds.put(R.id.bannerAdStaticContainer, 8);
        sparseIds.put(R.id.contentAdLayout, 9);
    }
    // views
    public final ViewStubProxy appBarStub;
    public final ImageView backgroundImage;
    public final FrameLayout bannerAdContainer;
    public final View bannerDivider;
    public final View bannerScrim;
    public final Space bannerScrimStart;
    public final LinearLayout contentAdLayout;
    public final DrawerLayout drawerLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final ViewStubProxy musicControlsStub;

    public MainLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable local fields, which fits onFieldChange returning false for every id.
        super(bindingComponent, root, 0);
        // Ten slots, indexes 0 to 9, each cast below to its view type.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, bindingInfo, sparseIds);
        // Each proxy wraps the ViewStub from its slot, 3 for the app bar and 4 for the music
        // controls, and gets this binding as its containingBinding.
        this.appBarStub = new ViewStubProxy((ViewStub) bindings[3]);
        this.appBarStub.containingBinding = this;
        this.backgroundImage = (ImageView) bindings[2];
        this.bannerAdContainer = (FrameLayout) bindings[8];
        this.bannerDivider = (View) bindings[7];
        this.bannerScrim = (View) bindings[6];
        this.bannerScrimStart = (Space) bindings[5];
        this.contentAdLayout = (LinearLayout) bindings[9];
        this.drawerLayout = (DrawerLayout) bindings[0];
        // Only the views from slots 0 and 1 have their tags cleared; the views found through
        // sparseIds keep theirs.
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicControlsStub = new ViewStubProxy((ViewStub) bindings[4]);
        this.musicControlsStub.containingBinding = this;
        setRootTag(root);
        // Runs last, after every final view field is assigned, so the first requested pass sees a
        // complete binding.
        invalidateAll();
    }

    /**
     * Starts with every bit set. invalidateAll() narrows it to bit 0, so hasPendingBindings() reports
     * pending work until executeBindings() clears it.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only bit this class sets. Any nonzero value makes hasPendingBindings()
            // return true.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that invalidateAll() and executeBindings() write under.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts any id and returns true while storing nothing, since this class has no variable
        // fields.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the children run, so an invalidateAll during a child
            // pass leaves bit 0 set for a later pass.
            this.dirtyFlags = 0;
        }
        // Each stub is checked on its own, so a null binding on one does not skip the other.
        if (this.appBarStub.binding != null) {
            executeBindingsOn(this.appBarStub.binding);
        }
        if (this.musicControlsStub.binding != null) {
            executeBindingsOn(this.musicControlsStub.binding);
        }
    }
}
