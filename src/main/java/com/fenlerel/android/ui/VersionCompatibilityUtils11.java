/*
 * Brings an existing task to the foreground through the system activity manager and keeps
 * everything else unchanged from VersionCompatibilityUtils9.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.app.ActivityManager;
import android.content.Context;


import java.util.HashMap;

public class VersionCompatibilityUtils11 extends VersionCompatibilityUtils9 {

    public VersionCompatibilityUtils11() {
        new HashMap<>();
    }

    @Override
    public void bringTaskToFront(int taskId) {
        ActivityManager am = (ActivityManager) BaseApplication.get().getSystemService(Context.ACTIVITY_SERVICE);
        // A flags value of 0 asks for no extra move options.
        am.moveTaskToFront(taskId, 0);
    }
}
