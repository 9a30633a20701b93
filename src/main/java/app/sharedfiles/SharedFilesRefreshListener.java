/*
 * Schedules a refresh of its shared-files fragment on every directory update, ignoring the uri and
 * both flags passed in.
 */
package app.sharedfiles;

import android.net.Uri;

import com.fenlerel.fragments.sharedfiles.SharedFilesContentFragment;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.updatemanager.DirUpdateListener;

public final class SharedFilesRefreshListener implements DirUpdateListener {
    public final SharedFilesContentFragment fragment;

    public SharedFilesRefreshListener(SharedFilesContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDirectoryUpdated(final Uri u, Boolean sync, Boolean local) {
        final BasicBrivaRia f = fragment;
        f.scheduleRefresh();
    }
}
