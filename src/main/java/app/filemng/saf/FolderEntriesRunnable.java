/*
 * Carries the outcome of a permission request to a FolderAndEntriesSafOp: run calls
 * onPermissionGranted or onPermissionDenied with the PendingOpFragment, chosen by the grant flag
 * fixed at construction.
 */
package app.filemng.saf;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;

import app.filebrowser.actions.PendingOpFragment;

public final class FolderEntriesRunnable implements Runnable
{
    public final FolderAndEntriesSafOp op;
    public final boolean grant;
    public final PendingOpFragment callback;

    public FolderEntriesRunnable(FolderAndEntriesSafOp op,
            boolean grant, PendingOpFragment callback)
    {
        this.op = op;
        this.grant = grant;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        if (grant)
            op.onPermissionGranted(callback);
        else
            op.onPermissionDenied(callback);
    }
}
