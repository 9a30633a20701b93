/*
 * Runs deferred UI work for three unrelated owners, selected by kind and cast from target, flag
 * and payload. The two upload-limit cases build a one-item list from the payload and pass its size
 * as the limit, together with the flag. They differ only in the cancel handler:
 * CancelDialogListener for the converter and DialogButtonAction.CANCEL_ACTION for the browser. The
 * Box case takes and clears the pending auth and the activity reference under the account's lock,
 * then acts on them outside it.
 */
package app.convert;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.files.DialogButtonAction;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitItem;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.jalbeVex.accounts.BoxAccount;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.accounts.AccountErrorHandler;

/**
 * Kinds 0 and 1 show the upload limit dialog for a ConverterActivity or SoldaTraBrowser; any
 * other kind completes a pending Box authentication, with payload as the error.
 */
public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object payload;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ConverterActivity self = (ConverterActivity) this.target;
                boolean canUpload = this.flag;
                UploadLimitItem uploadLimitItem = (UploadLimitItem) this.payload;
                ArrayList items;
                Objects.requireNonNull(self);
                CancelDialogListener cancelHandlerListener = CancelDialogListener.INSTANCE;
                long uploadLimit = uploadLimitItem.size;
                // Copied into an ArrayList because Collections.singletonList returns an immutable
                // list.
                items = new ArrayList(Collections.singletonList(uploadLimitItem));
                UploadLimitDialogFragment.create(
                        canUpload,
                        1,
                        cancelHandlerListener,
                        uploadLimit,
                        items,
                        self
                );

                return;
            }
            case 1: {
                SoldaTraBrowser self = (SoldaTraBrowser) this.target;
                boolean canUpload = this.flag;
                UploadLimitItem uploadLimitItem = (UploadLimitItem) this.payload;
                ArrayList items;
                Objects.requireNonNull(self);
                DialogButtonAction cancelHandlerAction = DialogButtonAction.CANCEL_ACTION;
                long uploadLimit = uploadLimitItem.size;
                items = new ArrayList(Collections.singletonList(uploadLimitItem));
                UploadLimitDialogFragment.create(
                        canUpload,
                        1,
                        cancelHandlerAction,
                        uploadLimit,
                        items,
                        self
                );

                return;
            }

            default: {
                BoxAccount self = (BoxAccount) this.target;
                boolean addMode = this.flag;
                // Only read on the failure branch below.
                Exception exception = (Exception) this.payload;
                BoxAccount.PendingAuth task;
                // The pending auth is read and cleared in one locked step, so a second run of this
                // runnable sees null and takes the finishAuth path.
                synchronized (self) {
                    task = self.pendingAuth;
                    self.pendingAuth = null;
                }

                AccountAuthActivity oauthActivity = null;
                // Java monitors are reentrant, so the inner block on the same account does not
                // block; the auth activity is read from its reference, which may already be
                // cleared, and the account is then detached from it.
                synchronized (self) {
                    synchronized (self) {
                        Reference ref = self.activityRef;
                        if (ref != null) {
                            oauthActivity = (AccountAuthActivity) ref.get();
                        }
                    }

                    self.setAuthActivity(null);
                }

                // With no pending auth, the flow is completed through finishAuth with the flag,
                // and the auth screen is closed if it is still alive.
                if (task == null) {
                    self.finishAuth(addMode);
                    if (oauthActivity != null) {
                        oauthActivity.finish();
                    }

                } else if (!addMode) {
                    // A pending add that failed: show the error; a null exception is passed on as
                    // null.
                    AccountErrorHandler.showError(exception, oauthActivity);

                } else {
                    // A pending add that succeeded: register the account, then close the auth
                    // screen if it is still alive.
                    AccountMethods.get().handleAddAccount(self);
                    if (oauthActivity != null) {
                        oauthActivity.finish();
                    }

                }

                return;
            }
        }
    }

    public DeferredActionRunnable(Object target, boolean flag, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }
}
