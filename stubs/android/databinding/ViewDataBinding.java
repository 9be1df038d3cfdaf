/*
 * Stand-in for the data-binding runtime's ViewDataBinding (no registry here serves that library).
 * It holds only the members the project's binding classes call, under the names they call them,
 * and does their work: maps a layout's views to slots and runs pending bindings at once.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    /** Creates the listener that observes a bound variable. */
    public interface CreateWeakListener {
        WeakListener create(ViewDataBinding binding);
    }

    /** Layouts included by id; the project's bindings pass none. */
    public static class IncludedLayouts {
    }

    /** The observer of one local field; target is the object it observes. */
    public static class WeakListener {
        public Object target;
    }

    public static final CreateWeakListener CREATE_PROPERTY_LISTENER = new CreateWeakListener() {
        @Override public WeakListener create(ViewDataBinding binding) {
            return new WeakListener();
        }
    };

    protected final WeakListener[] localFieldObservers;
    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.localFieldObservers = new WeakListener[localFieldCount];
    }

    /** Maps the root to slot 0, views tagged binding_N to slot N and the views whose id is in ids to its slot. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                IncludedLayouts includes, SparseIntArray ids) {
        Object[] bindings = new Object[numBindings];
        // The includes are ignored here, while the library also maps views of included layouts.
        mapBindings(root, bindings, ids, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray ids, boolean isRoot) {
        int slot = -1;
        Object tag = view.getTag();
        if (isRoot) {
            slot = 0;
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            slot = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (ids != null && view.getId() != View.NO_ID) {
            slot = ids.get(view.getId(), -1);
        }
        if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, ids, false);
            }
        }
    }

    /** Tags the root with this binding. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object variable);

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, int fieldId);

    /** Runs the pending bindings now. */
    protected void requestRebind() {
        // The bindings run at once here. The library instead schedules the rebind for the next
        // frame on the UI thread.
        executeBindingsOn(this);
    }

    /** Stops observing local field 0. */
    protected void unregisterFrom() {
        localFieldObservers[0] = null;
    }

    /** Observes the object as local field 0. */
    protected void registerTo(Object observable, CreateWeakListener listenerCreator) {
        WeakListener listener = listenerCreator.create(this);
        // Only the target is stored. Unlike the library, no callback is added to the observable,
        // so its changes never reach onFieldChange.
        listener.target = observable;
        localFieldObservers[0] = listener;
    }

    /** A property of this binding changed; nothing can observe a binding here, so nobody is told. */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Runs the binding's pending bindings. */
    protected static void executeBindingsOn(ViewDataBinding binding) {
        if (binding.hasPendingBindings()) {
            binding.executeBindings();
        }
    }

    public View getRoot() {
        return root;
    }
}
