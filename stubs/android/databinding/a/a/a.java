/* Stand-in for the data-binding runtime's generated click callback: hands a click to its listener. */
package android.databinding.a.a;

import android.view.View;

public final class a implements View.OnClickListener {
    public interface a_2 {
        void a(View view);
    }

    private final a_2 listener;

    public a(a_2 listener) {
        this.listener = listener;
    }

    @Override public void onClick(View view) {
        listener.a(view);
    }
}
