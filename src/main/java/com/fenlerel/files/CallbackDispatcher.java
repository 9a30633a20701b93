/*
 * Routes one permission-result callback to one of four owner objects, chosen by which constructor
 * built the dispatcher. Each constructor stores its argument as an untyped target with a kind
 * code. onPermissionResult switches on that code, casts the target back and runs that owner's
 * reaction. Completion notices go to a shared static helper, along with this dispatcher.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.widget.Toast;

import concurrent.TaskUtils;
import app.fileopen.StoragePermissionRequester;
import permission.PermissionCallback;
import permission.PermissionCallbacks;

import com.fenlerel.libfilemng.PermissionRequester;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.soldatra.R;

public final class CallbackDispatcher implements PermissionCallback {
    /**
     * Only the constructors set this, to a value from 0 to 3, and it decides which cast of target
     * is valid in onPermissionResult.
     */
    public final int kind;
    public final Object target;

    public CallbackDispatcher(FcFileSaver target) {
        this.kind = 0;
        this.target = target;
    }

    public CallbackDispatcher(StoragePermissionRequester target) {
        this.kind = 1;
        this.target = target;
    }

    public CallbackDispatcher(PermissionRequester target) {
        this.kind = 2;
        this.target = target;
    }

    public CallbackDispatcher(LocalBrivaRia.PermissionRunnable target) {
        this.kind = 3;
        this.target = target;
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        switch (kind) {
            case 0:
                FcFileSaver target = (FcFileSaver)this.target;
                // A denied save shows a short toast and closes the saver; a grant needs no action
                // here.
                if (!granted) {
                    Toast.makeText(BaseApplication.get(), BaseApplication.get().getString(R.string.permission_not_granted_msg), Toast.LENGTH_SHORT).show();
                    target.finish();
                }
                return;
            case 1:
                StoragePermissionRequester requester = (StoragePermissionRequester)this.target;
                if (requester.popupHandler != null) {
                    requester.popupHandler.onPermissionResult(granted);
                }
                // The requester is dismissed whether or not a popup handler was present and
                // whatever the result was.
                requester.dismiss();
                return;
            case 2:
                ((PermissionRequester)this.target).dismiss();
                return;
            // Only the fourth constructor sets kind 3, so this branch always sees a
            // PermissionRunnable; the outer object's pending task runs only on a grant.
            default:
                LocalBrivaRia.PermissionRunnable runnable = (LocalBrivaRia.PermissionRunnable)this.target;
                if (granted) {
                    TaskUtils.execute(runnable.outer.pendingTask);
                }
                return;
        }
    }

    @Override
    public void onRequestCompleted(boolean shouldRequestPermissionsIfNecessary, boolean successful) {
        PermissionCallbacks.onRequestCompleted(this, shouldRequestPermissionsIfNecessary, successful);
    }
}
