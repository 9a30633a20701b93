package com.fenlerel.android.ui;

import android.app.ActivityManager;
import android.content.Context;

import com.fenlerel.android.AppContextProvider;

import java.util.HashMap;

public class VersionCompatibilityUtils11 extends VersionCompatibilityUtils9 {

    public VersionCompatibilityUtils11() {
        new HashMap<>();
    }

    @Override
    public void bringTaskToFront(int taskId) {
        ActivityManager am = (ActivityManager) AppContextProvider.get().getSystemService(Context.ACTIVITY_SERVICE);
        am.moveTaskToFront(taskId, 0);
    }
}
