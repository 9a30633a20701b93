/*
 * Turns the result of a share-details request into the share dialog's next access state. The
 * writable flag fixed when the callback was created is passed to fromAccess, so the same public
 * access can map to different states. Errors queue ERROR with no callback and then show the error.
 * Successes queue the mapped state together with the supplied callback.
 */
package com.fenlerel.share;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.ShareDetails;
import com.fenlerel.connect.common.io.ApiException;

import accountlistener.ApiCallback;
import app.connect.DispatchRunnable;
import backup.BackupObserver;

public final class ShareDlgShareCallback implements ApiCallback<ShareDetails> {
    public final ShareAccessLogic_ShareDlg shareDlg;
    public final boolean writable;
    public final DispatchRunnable callback;

    public ShareDlgShareCallback(ShareAccessLogic_ShareDlg shareDlg, boolean writable, DispatchRunnable callback) {
        this.shareDlg = shareDlg;
        this.writable = writable;
        this.callback = callback;
    }

    @Override
    public final void onError(@NonNull ApiException e) {
        ShareAccessLogic_ShareDlg.setStateDelayed(shareDlg, ShareAccessLogic_ShareDlg.LogicState.ERROR, null);
        ShareAccessLogic_ShareDlg.showError(shareDlg, e);
    }

    @Override
    public final void onSuccess(ShareDetails result) {
        ShareAccess access = result.getPublicAccess();
        // shareLinkHost is the key for the shared mark, which is set for any access other than
        // none.
        BackupObserver.setShared(shareDlg.shareLinkHost, access != ShareAccess.none);
        ShareAccessLogic_ShareDlg.setStateDelayed(shareDlg, ShareAccessLogic_ShareDlg.LogicState.fromAccess(access, writable), callback);
        shareDlg.shareLink = result.getLinkUrl();
    }
}
