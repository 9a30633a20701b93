package app.dispatch;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompatOS;
import androidx.room.q0_2;

import app.auth.google.GoogleDriveAuth;
import app.browser.vault.EntryViewHolder;
import app.concurrent.BackgroundThread;
import app.credential.OAuthFlow;
import model.JobRequest;
import app.remote.ApiResult;
import app.remote.ErrorCallback;
import sync.SyncGuard;

import com.facebook.internal.e;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.fc_common.backup.BackupController;

import account.ui.PhoneVerificationSmsDialog;

import java.util.concurrent.CountDownLatch;

// Shared callback class; the type of the target depends on which callback is invoked.
public final class CallbackAdapter
        implements SyncGuard.Action, Continuation, SuccessContinuation, ErrorCallback,
        SwitchCompatOS.AnimationEndListener, BottomNavigationView.b_2, OAuthFlow.OAuthCallback {
    /**
     * Each callback casts this to its own expected type, so a target of another type fails with
     * ClassCastException.
     */
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final Object then(Task task) {
        // Only valid when target is a CountDownLatch.
        return Utils.c((CountDownLatch) this.target, task);
    }

    @Override
    public final void onResult(String str, Exception exception) {
        GoogleDriveAuth googleDriveAuth = (GoogleDriveAuth) this.target;
        // The work is handed to a new BackgroundThread rather than run on the calling thread.
        new BackgroundThread(new e(googleDriveAuth, str, exception, 2)).start();
    }

    @Override
    public final Task then(Object obj) {
        com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse response = (com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse) this.target;
        // The incoming value is ignored; the result is an already-completed task holding target.
        return Tasks.forResult(response);
    }

    @Override
    public final Object execute() {
        JobRunner jobRunner = (JobRunner) this.target;
        // Reschedule every stored job.
        for (JobRequest schedule : jobRunner.source.loadAll()) {
            // Every job is scheduled with attempt 1. An empty store schedules nothing, and the
            // action always returns null.
            jobRunner.dispatcher.schedule(schedule, 1);
        }
        return null;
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
        // instead.
        BaseApplication.getLoginInstance()
                .createAccountDialog("open_ms_cloud_on_login_key_backup", 10, new q0_2((CompoundButton) view), false);
    }
}
