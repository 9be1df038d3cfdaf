/* Stand-in for the data-binding runtime's generated long-click callback: returns its listener's answer. */
package android.databinding.a.a;

import android.view.View;

public final class b implements View.OnLongClickListener {
    public interface a {
        boolean a();
    }

    private final a listener;

    public b(a listener) {
        this.listener = listener;
    }

    @Override public boolean onLongClick(View view) {
        return listener.a();
    }
}
