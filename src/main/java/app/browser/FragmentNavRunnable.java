package app.browser;

import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;

/**
 * Posted action of a folder fragment; kind selects the work: 0 shows the host's hint for the new
 * options of the menu, 1 reloads the folder after bookmarks were removed, 2 tells the host that a
 * result was applied to the list.
 */
public final class FragmentNavRunnable implements Runnable {
    public final BrivaRia fragment;
    public final int kind;

    public FragmentNavRunnable(BrivaRia fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The fragment may have been detached while the action was pending.
        if (!fragment.isAdded()) {
            return;
        }
        switch (kind) {
            case 0:
                if (fragment.getActivity() instanceof FileBrowserActivity) {
                    ((FileBrowserActivity) fragment.getActivity()).showUploadHint();
                }
                return;
            case 1:
                fragment.reloadDirectory(false);
                return;
            default:
                fragment.container.onEntriesLoaded();
        }
    }
}
