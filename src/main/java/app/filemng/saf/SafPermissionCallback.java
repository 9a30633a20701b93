/*
 * Turns each permission result into a FolderEntriesRunnable and hands it to the fragment's
 * execute, so the operation learns of grant or denial through that fragment.
 */
package app.filemng.saf;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import app.core.PermissionCallback;

import app.filebrowser.actions.PendingOpFragment;

public final class SafPermissionCallback implements PermissionCallback
{
    public final FolderAndEntriesSafOp op;
    public final PendingOpFragment callback;

    public SafPermissionCallback(FolderAndEntriesSafOp op, PendingOpFragment callback)
    {
        this.op = op;
        this.callback = callback;
    }

    @Override
    public final void onPermissionResult(boolean isGranted)
    {
        callback.execute(new FolderEntriesRunnable(op, isGranted, callback));
    }

    @Override
    public final void onRequestResult(boolean permissionGranted, boolean saf)
    {
        // The saf flag is ignored; only whether permission was granted is passed on.
        onPermissionResult(permissionGranted);
    }
}
