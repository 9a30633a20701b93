/*
 * Turns upload events into updates on the BottomDorbeNixActivity that started the upload. On
 * success it cancels the pending progress runnable. Then, only while the activity is not
 * finishing, it stores the remote uri, hides the progress view and launches the pending intent
 * with its pending component. Errors and dismissal go first to the activity's handleUploadError,
 * and only when that returns false does this class show a snackbar or the no-network dialog.
 */
package app.popup;

import android.net.Uri;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.BottomDorbeNixActivity;
import com.fenlerel.office.util.NoInternetException;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.network.NetworkDialogs;
import app.upload.PasteCallbacks;
import crashreport.ErrorDialogs;
import filesource.FileEntry;

/**
 * BottomDorbeNixActivity - UploadCallback
 */
public final class ShareUploadCallback implements PasteCallbacks
{
    public final BottomDorbeNixActivity activity;
    public final Uri uri;

    public ShareUploadCallback(BottomDorbeNixActivity activity, Uri uri)
    {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onEntry(FileEntry fe)
    {

    }

    @Override
    public void onSuccess(String remoteUri, FileInfo info)
    {
        onUploaded(remoteUri);
    }

    @Override
    public void onUploaded(String remoteUri)
    {
        // Removed before the finishing check, so the progress runnable is cancelled even when the
        // activity is already finishing.
        BaseApplication.mainHandler.removeCallbacks(activity.progressRunnable);
        if (!activity.isFinishing())
        {
            activity.remoteUri = remoteUri;
            ViewUtils.hide(activity.progressView);
            activity.launchPending(activity.pendingIntent, activity.pendingComponent);
        }

        // Sent for the shared uri whether or not the activity is still alive.
        DirUpdateManager.sendSharedUpdate(uri, true);
    }

    @Override
    public void onError(Throwable t)
    {
        if (activity.handleUploadError(t))
            return;
        String msg;
        if (t instanceof NoInternetException)
            msg = BaseApplication.get().getString(R.string.error_no_network);
        else
            msg = ErrorDialogs.getMessage(t, null, null);
        Snackbar.make(activity.snackbarAnchor, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDismiss()
    {
        if (activity.handleUploadError(null))
            return;

        NetworkDialogs.showNoNetworkDialog(activity);
    }

    @Override
    public void onStart()
    {

    }
}
