/*
 * Runnable that performs one of three backup tasks chosen by an int code. The shared constants
 * resetAction, loadingAction and promoAction carry codes 0, 1 and 2, and run() switches on that
 * code.
 */
package com.fenlerel.fc_common.backup;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.cfgmanager.ConfigLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.updatemanager.DirUpdateManager;

import app.tagmanager.TagManager;

import filesource.FileEntry;

public final class BackupAction implements Runnable {
    public static final BackupAction
            resetAction = new BackupAction(0),
            loadingAction = new BackupAction(1),
            promoAction = new BackupAction(2);

    public final int action;

    public BackupAction(int action) {
        this.action = action;
    }

    @Override
    public void run() {
        // Any code other than 0 and 1 takes the default branch, so promoAction's 2 and any unknown
        // code both push license tags and schedule a refresh.
        switch (action) {
            case 0: {
                BackupController backupController = BackupController.INSTANCE;
                // resetBackup is marked @WorkerThread, so resetAction belongs off the main thread;
                // the backup card is told to redraw afterwards.
                BackupManager.resetBackup();
                DirUpdateManager.sendUpdate(FileEntry.backupCardUri);
                break;
            }
            case 1:
                new LottieAnimationView(BaseApplication.get()).setAnimation(R.raw.loading_animation);
                break;
            default:
                TagManager.pushLicenseTags(ConfigLoader.tagSink);
                PushNotifications.scheduleRefresh();
                break;
        }
    }
}
