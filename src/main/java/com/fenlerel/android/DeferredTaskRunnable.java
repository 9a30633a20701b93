package com.fenlerel.android;

import android.view.View;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.convert.ConnectivityCheckRunnable;
import app.convert.ConverterFinishRunnable;
import app.files.VaultOnboardingDialog;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.office.offline.PendingUploadsFragment;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

/**
 * taskId picks the job and payload must be the type that case casts to. Any id above 5 dismisses a
 * share picker.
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
                final ConverterActivity.FileListLoader loader = (ConverterActivity.FileListLoader) payload;
                final ConverterActivity converterActivity =loader.owner;
                // Shows the connectivity error with two callbacks, one built on the loader and one
                // on the activity.
                ConnectivityCheckRunnable.showConnectivityError(converterActivity , new com.facebook.internal.f_2(loader, 1), new ConverterFinishRunnable(converterActivity, 1));
                return;
            }
            case 2 -> {
                FileBrowserActivity activity = (FileBrowserActivity) payload;
                // Accounts are refreshed first, then the drawer is rebuilt, then content listeners
                // are notified.
                activity.refreshNavigationAccounts();
                activity.updateNavigationDrawer();
                activity.notifyContentChanged();
                return;
            }
            case 3 -> {
                VaultOnboardingDialog onboardingDialog = (VaultOnboardingDialog) payload;
                // Reapplies the current state so the views are rebuilt, then fits the height to
                // the new content.
                onboardingDialog.setState(onboardingDialog.state);
                onboardingDialog.fitContentHeight();
                return;
            }
            case 4 -> {
                View bar = (View) payload;
                // The payload can be any View. GONE frees its layout space.
                bar.setVisibility(View.GONE);
                return;
            }
            case 5 -> {
                PendingUploadsFragment fragment = (PendingUploadsFragment) payload;
                fragment.scheduleRefresh();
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
