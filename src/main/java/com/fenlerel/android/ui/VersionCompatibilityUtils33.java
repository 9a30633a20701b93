/*
 * Provider that VersionCompatibilityUtils.getInstance picks on SDK 33 and higher when no
 * higher-numbered class loads. It replaces the int-flag package queries with the PackageInfoFlags
 * and ApplicationInfoFlags forms, keeping the flags at 0.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;


import java.util.List;

@TargetApi(33)
public class VersionCompatibilityUtils33 extends VersionCompatibilityUtils30 {

    /**
     * Both overrides are final, so a further subclass cannot change them.
     */
    @Override
    public final PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        return BaseApplication.get().getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
    }

    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public final List getEntries() {
        //noinspection ConstantConditions
        return BaseApplication.get().getPackageManager().getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0));
    }
}
