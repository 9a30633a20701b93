/*
 * Declares a permission request taking a callback and permission names, with a shared Launcher,
 * also reachable as Companion, that forwards to it.
 */
package com.fenlerel.android;

import android.app.Activity;

import app.core.PermissionCallback;
import com.fenlerel.android.ui.Debug;

import java.util.Arrays;

public interface SecureActivityHandler {

    final class Launcher {

        public static final Launcher INSTANCE = new Launcher();

        public void launch(Activity activity, PermissionCallback grantedCallback, String... permissions) {
            if (activity == null)
                return;
            // A null activity returns silently; one not implementing this interface fails the
            // assert and returns; otherwise a copy of the permissions array is passed on.
            if (!Debug.checkAssert(activity instanceof SecureActivityHandler))
                return;

            ((SecureActivityHandler) activity).requestPermissions(grantedCallback, Arrays.copyOf(permissions, permissions.length));
        }
    }

    Launcher Companion = Launcher.INSTANCE;

    void requestPermissions(PermissionCallback grantedCallback, String... permissions);
}
