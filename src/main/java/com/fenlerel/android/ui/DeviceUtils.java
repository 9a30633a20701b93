package com.fenlerel.android.ui;

import android.Manifest;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.BaseApplication;

import java.util.Locale;

public class DeviceUtils {
    /**
     * check, existence of require permission
     */
    public static boolean hasPermission(String permission) {
        // Storage permissions are answered by BaseApplication rather than by a direct platform
        // check.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return BaseApplication.hasWriteStoragePermission();
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return BaseApplication.hasReadStoragePermission();
        }
        return ContextCompat.checkSelfPermission(BaseApplication.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isChromebook() {
        // The model is lowercased with the English locale so the match does not depend on the
        // device language.
        boolean isChromeDevice = Build.MODEL.toLowerCase(Locale.ENGLISH).contains("chromebook");
        if (isChromeDevice) {
            return true;
        }

        isChromeDevice = Build.MODEL.toLowerCase(Locale.ENGLISH).contains("chromebox");
        if (isChromeDevice) {
            return true;
        }

        isChromeDevice = Build.MODEL.toLowerCase(Locale.ENGLISH).contains("chromebit");
        if (isChromeDevice) {
            return true;
        }

        // Models without those names still count if this system feature is present.
        isChromeDevice = BaseApplication.get().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        return isChromeDevice;
    }

    /**
     * Checks if the app is running on a Kyocera device or on an E6820 model.
     */
    public static boolean isKyoceraDevice() {
        // Any throwable while reading the build fields yields false.
        try {
            return Build.MANUFACTURER.equalsIgnoreCase("kyocera")||Build.MODEL.equalsIgnoreCase("E6820");
        } catch (Throwable t) {
            //Catch all if somthing goes wrong.
        }

        return false;
    }

    /**
     * Indicates whether the device is running in TV mode.
     */
    public static boolean isTvMode() {
        UiModeManager uiModeManager = (UiModeManager)BaseApplication.get().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTelevision() {
        return isTvMode();
    }

    /**
     * Kyocera devices and the E6820 model have restricted feature sets.
     */
    public static boolean isRestrictedDevice() {
        return isKyoceraDevice();
    }

    public static boolean isLimitedDevice() {
        return isKyoceraDevice();
    }

    /**
     * Tablets are screens whose smaller side is at least 600dp.
     */
    public static boolean isTablet() {
        return BaseApplication.get().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when no browser is set as the default for web links.
     */
    public static boolean hasNoDefaultBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = BaseApplication.get().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default the chooser ("android") resolves the intent.
        return info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName);
    }

    public static boolean isWallpaperUnsupported() {
        WallpaperManager wm = WallpaperManager.getInstance(BaseApplication.get());
        return !wm.isWallpaperSupported();
    }

    public static boolean isWallpaperRestricted() {
        WallpaperManager wm = WallpaperManager.getInstance(BaseApplication.get());
        return !wm.isSetWallpaperAllowed();
    }
}
