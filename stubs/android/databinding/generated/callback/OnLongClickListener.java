/* Stand-in for the data-binding runtime's generated long-click callback: returns its listener's answer. */
package android.databinding.generated.callback;

import android.view.View;

public final class OnLongClickListener implements View.OnLongClickListener {
    public interface Listener {
        boolean _internalCallbackOnLongClick();
    }

    private final Listener listener;

    public OnLongClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override public boolean onLongClick(View view) {
        // The view and the source id that the generated callback passes are dropped here.
        return listener._internalCallbackOnLongClick();
    }
}
