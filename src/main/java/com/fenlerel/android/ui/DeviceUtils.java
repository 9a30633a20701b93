package com.fenlerel.android.ui;

import android.Manifest;
import android.app.UiModeManager;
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
}
