/*
 * Stand-in for the data-binding runtime's ViewStubProxy: wraps a ViewStub; binding is the binding of
 * the inflated layout (none is created for inflated stubs here) and containingBinding the binding
 * that holds the stub.
 */
package android.databinding;

import android.view.ViewStub;

public class ViewStubProxy {
    public final ViewStub viewStub;
    public ViewDataBinding binding;
    public ViewDataBinding containingBinding;

    public ViewStubProxy(ViewStub viewStub) {
        // No inflate listener is set, unlike the library.
        this.viewStub = viewStub;
    }
}
