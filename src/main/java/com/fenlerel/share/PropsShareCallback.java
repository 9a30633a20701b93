/*
 * Turns the result of a share-details request on the properties screen into the next access state.
 * Both outcomes go through runAfterMinDelay with the new state. On success that delayed update
 * also carries the supplied callback. On error it gets no callback, and the error is shown.
 */
package com.fenlerel.share;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.beans.ShareAccess;
import com.fenlerel.connect.common.files.ShareDetails;
import com.fenlerel.connect.common.io.ApiException;

import accountlistener.ApiCallback;
import app.connect.DispatchRunnable;
import backup.BackupObserver;

public final class PropsShareCallback implements ApiCallback<ShareDetails> {
    public final ShareAccessLogic_Props props;
    public final DispatchRunnable callback;

    public PropsShareCallback(ShareAccessLogic_Props props, DispatchRunnable callback) {
        this.props = props;
        this.callback = callback;
    }

    @Override
    public final void onError(@NonNull ApiException e) {
        ShareAccessLogic_Props.runAfterMinDelay(props, ShareAccessLogic_Props.LogicState.ERROR, null);
        ShareAccessLogic_Props.showError(props, e);
    }

    @Override
    public final void onSuccess(ShareDetails result) {
        ShareAccess access = result.getPublicAccess();
        // The file is marked as shared for any public access other than none.
        BackupObserver.setShared(props.fileUri, access != ShareAccess.none);
        ShareAccessLogic_Props.runAfterMinDelay(props, ShareAccessLogic_Props.LogicState.fromAccess(access), callback);
        props.shareLink = result.getLinkUrl();
    }
}
