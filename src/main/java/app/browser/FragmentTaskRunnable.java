package app.browser;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;

/**
 * Posted action of a folder fragment; kind selects the work: 0 binds the host's search field to the
 * fragment again when it is shown, 1 reloads the folder after bookmarks were added.
 */
public final class FragmentTaskRunnable implements Runnable {
    public final BrivaRia fragment;
    public final int kind;

    public FragmentTaskRunnable(BrivaRia fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        if (kind == 0) {
            fragment.initSearchField();
        } else {
            fragment.reloadDirectory(false);
        }
    }
}
