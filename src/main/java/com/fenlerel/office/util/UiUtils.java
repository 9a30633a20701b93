package com.fenlerel.office.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Small UI and package helpers shared by the screens.
 */
public final class UiUtils {

    /** Runs short background jobs of the UI (one at a time, in order). */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private UiUtils() {
    }

    /**
     * Shows the dialog unless the activity it belongs to is finishing; returns whether it was
     * shown.
     */
    public static boolean showDialog(@Nullable Dialog dialog) {
        if (dialog == null)
            return false;
        Activity activity = activityOf(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed()))
            return false;
        try {
            dialog.show();
            return true;
        } catch (RuntimeException e) {
            // the window of the activity is gone
            return false;
        }
    }

    public static boolean show(@Nullable Dialog dialog) {
        return showDialog(dialog);
    }

    @Nullable
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isEqual(@Nullable String a, @Nullable String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Whether the package is installed with at least minVersion (-1: any version).
     */
    public static boolean isPackageAllowed(int minVersion, @Nullable String packageName) {
        if (packageName == null)
            return false;
        try {
            PackageInfo pi = BaseApplication.get().getPackageManager().getPackageInfo(packageName, 0);
            return minVersion < 0 || pi.versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAllowedPackage(int minVersion, @Nullable String packageName) {
        return isPackageAllowed(minVersion, packageName);
    }

    /** The first of the packages that is installed with at least minVersion (-1: any), or null. */
    @Nullable
    public static String findInstalledPackage(@Nullable String[] packages, int minVersion) {
        if (packages == null)
            return null;
        for (String p : packages) {
            if (isPackageAllowed(minVersion, p))
                return p;
        }
        return null;
    }

    @Nullable
    public static String findInstalledPackage(@Nullable String[] packages) {
        return findInstalledPackage(packages, -1);
    }
}
