package com.facebook.appevents;

import com.fenlerel.android.BaseApplication;
import com.facebook.appevents.ml.ModelManager;
import com.fenlerel.login.ILogin;

import app.iap.AdLauncher;

/**
 * One Runnable type shared by several unrelated jobs. The mode value picks the job, and the shared
 * instances below use modes 0 to 3.
 */
public final class AppEventsTask implements Runnable {
    public static final AppEventsTask sdkInitTask = new AppEventsTask(0);
    public static final AppEventsTask modelManagerTask = new AppEventsTask(1);
    public static final AppEventsTask loginRefreshTask = new AppEventsTask(2);
    public static final AppEventsTask vaultCheckTask = new AppEventsTask(3);

    public AppEventsTask(final int mode) {
        this.mode = mode;
    }

    public final int mode;

    @Override
    public void run() {
        switch (mode) {

            case 0: //sdkInitTask
                AppEventsLoggerImpl.Companion.a();
                break;
            case 1: //modelManagerTask
                ModelManager.b();
                break;
            case 2: //loginRefreshTask
                ILogin login = BaseApplication.getLoginInstance();
                // The login refresh is started with fixed arguments, whoever runs this task.
                login.refreshLogin(false, 0, true);
                break;
            // Any mode other than 0, 1 or 2 lands here, not only 3.
            default: //vaultCheckTask
                AdLauncher.launch(true);
                break;
        }
    }
}
