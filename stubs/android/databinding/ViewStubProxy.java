/*
 * Stand-in for the data-binding runtime's ViewStubProxy: wraps a ViewStub; b is the binding of the
 * inflated layout (none is created for inflated stubs here) and e the binding that holds the stub.
 */
package android.databinding;

import android.view.ViewStub;

public class ViewStubProxy {
    public final ViewStub a;
    public ViewDataBinding b;
    public ViewDataBinding e;

    public ViewStubProxy(ViewStub viewStub) {
        this.a = viewStub;
    }
}
