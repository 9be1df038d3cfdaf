/* Stand-in for the data-binding runtime's generated click callback: hands a click to its listener. */
package android.databinding.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    public interface Listener {
        void _internalCallbackOnClick(View view);
    }

    private final Listener listener;

    public OnClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override public void onClick(View view) {
        // No source id is passed, unlike the generated callback, which passes one.
        listener._internalCallbackOnClick(view);
    }
}
