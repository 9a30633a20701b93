package com.fenlerel.android;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.office.chat.MessagesListFragment;
import dialogs.MessageDialog;

/**
 * taskId picks the job and payload must match that case's cast. Any id above 4 dismisses a
 * MessageDialog.
 */
public final class UiTaskRunnable implements Runnable {
    public final int taskId;
    public final Object payload;
    @Override
    public final void run()
    {
        switch (taskId) {
            case 0 -> {
                final NetworkChangedReceiver receiver = (NetworkChangedReceiver) payload;
                // Same steps as NetworkCheckTask, but both the re-read and the reset run on the
                // current thread.
                receiver.retrieveNetworks();
                NetworkChangedReceiver.resetNetworks(receiver, receiver.hasInternetConnection());
                return;
            }
            case 1 -> {
                ConverterActivity.ConversionCallback task = (ConverterActivity.ConversionCallback) payload;
                // Marks the owner's conversion as no longer started.
                task.owner.conversionStarted = false;
                return;
            }
            case 2 -> {
                BrivaRia fragment = (BrivaRia) payload;
                fragment.setupSearch();
                return;
            }
            case 3 -> {
                final LottieAnimationView creationLottieView = (LottieAnimationView) payload;
                creationLottieView.playAnimation();
                return;
            }
            case 4 -> {
                MessagesListFragment fragment = (MessagesListFragment) payload;
                fragment.loadMessages(true, true);
                return;
            }
            default -> {
                MessageDialog dialog = (MessageDialog) payload;
                dialog.dismiss();
                return;
            }
        }
    }

    public UiTaskRunnable(Object payload, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
    }
}
