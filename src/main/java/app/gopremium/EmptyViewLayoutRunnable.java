package app.gopremium;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;

/**
 * Posted after every layout of the file list: the empty view is laid out against the new size.
 */
public final class EmptyViewLayoutRunnable implements Runnable {
    public final BrivaRia fragment;

    public EmptyViewLayoutRunnable(BrivaRia fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getView() != null && fragment.emptyView != null) {
            fragment.updateEmptyViewLayout();
        }
    }
}
