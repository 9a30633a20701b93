package config;

import androidx.recyclerview.widget.GridLayoutManager;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;

/**
 * Posted after the file grid changed size: sets the grid's column count to what now fits.
 */
public final class SpanCountRunnable implements Runnable {
    public final BrivaRia fragment;
    public final GridLayoutManager layoutManager;

    public SpanCountRunnable(BrivaRia fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public void run() {
        if (fragment.getView() == null) {
            return;
        }
        int columns = fragment.getGridColumns();
        if (layoutManager.getSpanCount() != columns) {
            layoutManager.setSpanCount(columns);
        }
    }
}
