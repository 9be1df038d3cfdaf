/*
 * Data binding for a layout whose only mapped view is a LinearLayout container. Values given to
 * setVariable are stored by numeric variable id. Observable changes arrive through onFieldChange,
 * which routes local field ids 0 to 4 to handlers that each set one dirty bit, from 0x1 up to
 * 0x10. invalidateAll sets bit 0x200 instead, and hasPendingBindings reports any nonzero bits.
 * executeBindings clears every bit. Each read and write of dirtyFlags holds this object's lock.
 */
package com.ixlerel.dev529291.app900687.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerel.dev529291.app900687.ItemModel;
import com.ixlerel.dev529291.app900687.Track;

public final class ControlsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts bindingInfo = null;
    private static final SparseIntArray sparseIds = null;
    // views
    public final LinearLayout container;
    // variables
    private ItemModel item;
    private ObservableBoolean loading;
    private ViewDataBinding binding;
    private ObservableInt progress;
    private ObservableInt duration;
    private String title;
    private int position;
    private int total;
    private Track track;

    public ControlsBinding(DataBindingComponent bindingComponent, View root) {
        // The 5 lines up with the five local field ids, 0 to 4, that onFieldChange(int, int)
        // dispatches.
        super(bindingComponent, root, 5);
        // One slot and no sparse ids, so the array holds only index 0, which is cast to the
        // container.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, bindingInfo, sparseIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x200, so a new
     * binding reports pending work.
     */
    private long dirtyFlags = 0xffffffffffffffffL;
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x200 sits above the five field-change bits, so a full invalidation cannot be
            // mistaken for a single field change.
            dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Each case stores the value and returns true without setting a dirty bit or requesting a
        // rebind. An unknown id returns false, and a value of the wrong type throws
        // ClassCastException.
        switch (variableId) {
        case 8 :
            this.item = (ItemModel) variable;
            return true;
        case 32 :
            this.loading = (ObservableBoolean) variable;
            return true;
        case 35 :
            this.binding = (ViewDataBinding) variable;
            return true;
        case 38 :
            this.progress = (ObservableInt) variable;
            return true;
        case 4 :
            this.duration = (ObservableInt) variable;
            return true;
        case 11 :
            this.title = (String) variable;
            return true;
        case 52 :
            // Unboxing here and for id 14 throws NullPointerException when the value is null.
            this.position = (Integer) variable;
            return true;
        case 14 :
            this.total = (Integer) variable;
            return true;
        case 48 :
            this.track = (Track) variable;
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Zero makes hasPendingBindings return false until a field handler or invalidateAll
            // sets a bit again.
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId) {
        // Any id outside 0 to 4 returns false and leaves dirtyFlags unchanged.
        switch (localFieldId) {
            case 0 :
                return onLoadingChanged(fieldId);
            case 1 :
                return onProgressChanged(fieldId);
            case 2 :
                return onDurationChanged(fieldId);
            case 3 :
                return onTitleChanged(fieldId);
            case 4 :
                return onTrackChanged(fieldId);
        }
        return false;
    }
    private boolean onLoadingChanged(int fieldId) {
        // Only fieldId 0 sets bit 0x1 and returns true; any other property id returns false. The
        // other four handlers follow the same rule with bits 0x2, 0x4, 0x8 and 0x10.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onProgressChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onDurationChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onTrackChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
}
