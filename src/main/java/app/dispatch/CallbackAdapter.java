package app.dispatch;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompatOS;

import app.auth.google.GoogleDriveAuth;
import app.browser.vault.EntryViewHolder;
import app.concurrent.BackgroundThread;
import app.credential.OAuthFlow;
import app.remote.ApiResult;
import app.remote.ErrorCallback;

import com.facebook.internal.DriveTokenCompletion;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.fc_common.backup.BackupController;

import account.ui.PhoneVerificationSmsDialog;


// Shared callback class; the type of the target depends on which callback is invoked.
public final class CallbackAdapter
        implements ErrorCallback, SwitchCompatOS.AnimationEndListener, OAuthFlow.OAuthCallback {
    /**
     * Each callback casts this to its own expected type, so a target of another type fails with
     * ClassCastException.
     */
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onResult(String str, Exception exception) {
        GoogleDriveAuth googleDriveAuth = (GoogleDriveAuth) this.target;
        // The work is handed to a new BackgroundThread rather than run on the calling thread.
        new BackgroundThread(new DriveTokenCompletion(googleDriveAuth, str, exception, 2)).start();
    }

    @Override
    public final void onResult(ApiException apiException, boolean flag) {
        ((PhoneVerificationSmsDialog) this.target).onVerificationError(ApiResult.toErrorCode(apiException), flag);
    }

    @Override
    public final void onSwitchCompatAnimationFinished(View view) {
        EntryViewHolder entryViewHolder = (EntryViewHolder) this.target;
        boolean isChecked = ((SwitchCompatOS) view).isChecked();
        // Turning backup off is always applied. Turning it on is applied only when logged in, and
        // the row is then refreshed.
        if (!isChecked || BaseApplication.getLoginInstance().isLoggedIn()) {
            BackupController.INSTANCE.setBackUpOn(isChecked);
            entryViewHolder.adapter.notifyItemChanged(entryViewHolder.position);
            return;
        }
        // When not logged in, the backup setting is left unchanged and an account dialog is shown
        // instead; leaving it without signing in turns the switch back off.
        CompoundButton toggle = (CompoundButton) view;
        BaseApplication.getLoginInstance()
                .createAccountDialog("open_ms_cloud_on_login_key_backup", 10, () -> toggle.setChecked(false), false);
    }
}
