/*
 * Two actions chosen by the code in b. Instance d (code 0) calls AppEventQueue.a, and e or any
 * other code loads RegistrationStorage and then shows a long error toast.
 */
package com.facebook.appevents;

import com.fenlerel.android.BaseApplication;
import android.widget.Toast;

import com.fenlerel.registration2.RegistrationStorage;

import java.io.File;

public final class d_2 implements Runnable {

    public static final d_2 d = new d_2(0);

    public static final d_2 e = new d_2(1);

    public final int b;

    public d_2(int i) {
        this.b = i;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                AppEventQueue.a();
                break;
            default:
                // reading the field makes sure its class is loaded
                final File file = RegistrationStorage.storageFile;
                // Toast.makeText needs a thread with a Looper, so this branch has to run on one,
                // such as the main thread.
                Toast.makeText(BaseApplication.get(), "Error loading MSConnectPayments", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
