/*
 * Grid layout manager that, on attach, can raise its span count on large screens so each column's
 * width stays close to the screen width divided by the span count given at construction. When the
 * RecyclerView has no width yet, a one-shot global-layout listener repeats the calculation after
 * layout. The view is held weakly and dropped on detach, so the manager does not keep a detached
 * view alive.
 */
package com.ixlerel.dev529291.app900687;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    /**
     * Mirrors the last value passed to setSpanCount; the layout listener recomputes from this
     * field.
     */
    protected int spanCount;
    /**
     * The span count given at construction. Each attach adapts it, not the count already adapted.
     */
    private final int initialSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.initialSpanCount = spanCount;
    }

    /**
     * Example: screen 1200 and initial 3 give a target of 400; with width 1600, span 3 gives 533
     * (off by 133), span 4 gives 400 (off by 0, best), span 5 gives 320 (off by 80, a rise), so
     * the loop stops and returns 4. At most nine counts, initial to initial+8, are tried.
     */
    protected final int calculateSpanCount(int initialSpanCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        if (recyclerView == null) {
            return initialSpanCount;
        }
        if (recyclerView.getWidth() == 0) {
            // not laid out yet, recalculate once the width is known
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return initialSpanCount;
        }
        Context context = recyclerView.getContext();
        if (DisplayUtils.isLargeScreen(context)) {
            int width = recyclerView.getWidth();
            int targetSpanWidth = DisplayUtils.getScreenWidth(context) / initialSpanCount;
            int bestSpanCount = initialSpanCount;
            int bestEfficiency = Integer.MAX_VALUE;
            int lastEfficiency = Integer.MAX_VALUE;
            for (int i = 0; i < 9; i++) {
                int spanCount = initialSpanCount + i;
                int efficiency = Math.abs((width / spanCount) - targetSpanWidth);
                if (efficiency < bestEfficiency) {
                    bestEfficiency = efficiency;
                    bestSpanCount = spanCount;
                } else if (efficiency > lastEfficiency) {
                    break;
                }
                lastEfficiency = efficiency;
            }
            return bestSpanCount;
        }
        return initialSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        setSpanCount(calculateSpanCount(this.initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            View recyclerView = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Removed before recalculating, so the listener runs only once; calculateSpanCount
                // adds a fresh one if the width is still 0.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
