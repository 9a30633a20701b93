package com.fenlerel.android;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.fc_common.converter.ConverterActivity;

/**
 * taskId picks the job and payload must match that case's cast. Any other id does nothing. (Other
 * versions' jobs that nothing in this build posts - the fragment's search setup, the messages
 * reload, a message dialog's dismissal - are not here.)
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
                // Marks the activity's conversion as no longer started.
                ((ConverterActivity) payload).conversionStarted = false;
                return;
            }
            case 3 -> {
                final LottieAnimationView creationLottieView = (LottieAnimationView) payload;
                creationLottieView.playAnimation();
                return;
            }
            default -> {
            }
        }
    }

    public UiTaskRunnable(Object payload, int taskId) {
        this.taskId = taskId;
        this.payload = payload;
    }
}
