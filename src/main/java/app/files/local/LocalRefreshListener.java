/*
 * Permission callback that schedules a refresh of the owning LocalBrivaRia once permission is
 * granted and does nothing on denial.
 */
package app.files.local;

import app.core.PermissionCallback;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;

public final class LocalRefreshListener implements PermissionCallback {

    public final LocalBrivaRia owner;

    public LocalRefreshListener(LocalBrivaRia owner) {

        this.owner = owner;
    }

    @Override
    public void onPermissionResult(boolean isGranted) {
        if (isGranted)
            owner.scheduleRefresh();
    }

    @Override
    public void onRequestResult(boolean isGranted, boolean proposeAppSettings) {

        // The proposeAppSettings hint is ignored; only the grant result matters.
        onPermissionResult(isGranted);
    }
}
