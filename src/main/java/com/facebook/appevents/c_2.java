/*
 * Groups four startup actions behind one Runnable type, chosen by the int code in b. The static
 * instances d, e, g and k hold codes 0 to 3, so a caller picks an action by handing one of them to
 * an executor instead of writing a new class. Codes 0 to 2 each make a single call or field read.
 * Any other code builds upload task parameters and a notification config, then starts
 * UploadService with an intent. A key in the shared UploadService.V map makes sure only one such
 * upload is started while that key stays registered.
 */
package com.facebook.appevents;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;

import app.base.BaseApp;
import app.util2.AppUtils;
import com.facebook.appevents.ml.ModelManager;
import com.fenlerel.fc_common.backup.BackupTask;
import com.fenlerel.soldatra.R;

import java.util.UUID;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

public final class c_2 implements Runnable {
    public static final c_2 d;
    public static final c_2 e;
    public static final c_2 g;
    public static final c_2 k;

    /**
     * Chooses the branch in run. Any value other than 0, 1 or 2 falls into the upload branch, so
     * new c_2(7) acts the same as k.
     */
    public final int b;

    static {
        c_2 startupTask = new c_2(0);
        d = startupTask;
        startupTask = new c_2(1);
        e = startupTask;
        startupTask = new c_2(2);
        g = startupTask;
        startupTask = new c_2(3);
        k = startupTask;
    }

    public c_2(int i) {
        this.b = i;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                AppEventQueue.b();
                break;
            case 1:
                ModelManager.a();
                break;
            case 2:
                // reading the field makes sure its class is loaded
                int flags = BaseApp.NO_FLAGS;
                break;
            default:
                final UploadTaskParameters p = new UploadTaskParameters();
                // A new random UUID string gives each run its own task id.
                p.b = UUID.randomUUID().toString();
                UploadNotificationConfig config = new UploadNotificationConfig();
                // The same flag, icon and empty text are set on each of the config's four parts:
                // b, d, e and g.
                config.b.p = true;
                config.d.p = true;
                config.e.p = true;
                config.g.p = true;
                config.b.e = R.drawable.notification_icon;
                config.d.e = R.drawable.notification_icon;
                config.e.e = R.drawable.notification_icon;
                config.g.e = R.drawable.notification_icon;
                config.b.d = "";
                config.d.d = "";
                config.e.d = "";
                config.g.d = "";
                p.g = config;
                // only start the upload if it is not already registered
                if (UploadService.V.putIfAbsent("simulateNotEnoughStorageOfferUpgrade", Boolean.TRUE) == null) {
                    final Intent intent = new Intent(BaseApplication.get(), UploadService.class);
                    intent.putExtra("taskParameters", p);
                    intent.putExtra("taskClass", BackupTask.class.getName());
                    // The path extra uses the same string as the map key, so the registration and
                    // the started task match.
                    intent.putExtra("bakf.path", "simulateNotEnoughStorageOfferUpgrade");
                    intent.setAction("upload");
                    AppUtils.startService(intent);
                }
                break;
        }
    }
}
