package com.fenlerel.android;

import android.view.View;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.concurrent.BackgroundThread;
import app.convert.ConnectivityCheckRunnable;
import app.convert.ConverterFinishRunnable;
import app.files.VaultOnboardingDialog;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

/**
 * taskId picks the job and payload must be the type that case casts to. Any id above 4 dismisses a
 * share picker. (Another version's job that nothing in this build posts, the pending-uploads
 * refresh, is not here.)
 */
public final class DeferredTaskRunnable implements Runnable {
    public final int taskId;
    public final Object payload;

    @Override
    public final void run() {
        switch (taskId) {
            case 0 -> {
                NetworkChangedReceiver plugInReceiver = (NetworkChangedReceiver) payload;
                // Adds a process-wide lifecycle observer wrapping the receiver. Each run adds
                // another one.
                LifecycleObserver lifecycleObserver = new DeepSleepObserver(plugInReceiver);
                ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
                return;
            }
            case 1 -> {
                final ConverterActivity converterActivity = (ConverterActivity) payload;
                // Shows the connectivity error with two callbacks: retry runs the activity's list
                // loader again, cancel finishes the activity.
                ConnectivityCheckRunnable.showConnectivityError(converterActivity, () -> new BackgroundThread(converterActivity.listLoader).start(), new ConverterFinishRunnable(converterActivity, 1));
                return;
            }
            case 2 -> {
                FileBrowserActivity activity = (FileBrowserActivity) payload;
                // The drawer (with its accounts) is rebuilt first, then content listeners are
                // notified.
                activity.resetDrawerState();
                activity.notifyContentChanged();
                return;
            }
            case 3 -> {
                VaultOnboardingDialog onboardingDialog = (VaultOnboardingDialog) payload;
                // Fits the height to the new configuration.
                onboardingDialog.fitContentHeight();
                return;
            }
            case 4 -> {
                View bar = (View) payload;
                // The payload can be any View. GONE frees its layout space.
                bar.setVisibility(View.GONE);
                return;
            }
            default -> {
                ShareOptionsBottomPickerDialogFragment fragment = (ShareOptionsBottomPickerDialogFragment) payload;
                fragment.dismiss();
                return;
            }
        }
    }

    public DeferredTaskRunnable(Object payload, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
    }
}
