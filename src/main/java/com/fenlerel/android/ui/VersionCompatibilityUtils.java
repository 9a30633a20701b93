package com.fenlerel.android.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.fenlerel.android.App;

import app.config.ProductConfig;
import app.ui2.DeviceInfoProvider;
import app.ui2.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Base compatibility utils; subclasses named with an SDK level suffix override them for newer versions of the OS.
 */
public class VersionCompatibilityUtils extends DeviceUtils implements DeviceInfoProvider {
    public static DeviceInfoProvider compat;
    public static int sonyFlag;
    public static int reservedFlag;

    public VersionCompatibilityUtils() {
        new HashMap<>();
    }

    public static boolean isSonyRemoteStorage() {
        getInstance();
        // sonyFlag: 0 means unknown, 1 means Sony, -1 means other. If reading MANUFACTURER throws,
        // the flag stays 0 and is checked again on the next call.
        if (sonyFlag == 0) {
            try {
                sonyFlag = Build.MANUFACTURER.startsWith("Sony") ? 1 : -1;
            } catch (Throwable e) {
                // ignore
            }
        }
        return sonyFlag > 0 && new File("/storage/remote/").exists();
    }

    public static DeviceInfoProvider getInstance() {
        if (compat == null) {
            // Pick the implementation for the highest SDK level that has one
            for (int sdkInt = Build.VERSION.SDK_INT; sdkInt >= 3 && compat == null; sdkInt--) {
                try {
                    String cls = VersionCompatibilityUtils.class.getName() + sdkInt;
                    compat = (DeviceInfoProvider) Class.forName(cls).newInstance();
                } catch (Throwable e) {
                    // ignore
                }
            }
            // If nothing loads down to level 3, the base class is used.
            if (compat == null) {
                compat = new VersionCompatibilityUtils();
            }
        }
        return compat;
    }

    public static boolean isPremiumOverlayBuild() {
        // The last four product names return true even with the default login overlay, because
        // they sit outside the && group.
        return !ProductConfig.getLoginOverlay().equals("DefaultOverlay")
                && ("ms_hitevision_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_triumphboard_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_ctouch_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_optoma_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "fileman_ctouch_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "fileman_hitevision_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_cvte_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_vestel_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_viewsonic_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "viewer_am_free_demo".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_auo_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_benq_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_iboard_premium".equalsIgnoreCase(ProductConfig.getProductName()))
                || "ms_prestigio_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_skg_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_prima_premium".equalsIgnoreCase(ProductConfig.getProductName()) || "ms_cjelec_premium".equalsIgnoreCase(ProductConfig.getProductName());
    }

    public static boolean isPartnerProBuild() {
        return ProductConfig.getProductName().equalsIgnoreCase("jpay_pro");
    }

    @Override
    public PackageInfo getPackageInfo2(String packageName) throws PackageManager.NameNotFoundException {
        return App.get().getPackageManager().getPackageInfo(packageName, 0);
    }

    @Override
    public final void setOrientation(int courseAmendmentId) {
        ((ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(courseAmendmentId, 0);
    }

    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public List getEntries() {
        //noinspection ConstantConditions
        return App.get().getPackageManager().getInstalledApplications(0);
    }

    @Override
    public int getDisplayHeight(@NonNull Context context) {
        return getScreenSize(context).getHeight();
    }

    @NonNull
    @Override
    public Size getScreenSize(@NonNull Context context) {
        //noinspection deprecation
        Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return new Size(screenSize.x, screenSize.y);
    }

    /**
     * Hides the soft keyboard from the window of the given view.
     *
     * @param view The current view
     */
    @Override
    public final boolean isViewVisible(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) App.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @Override
    public final double getAspectRatio() {
        double aspectRatio;
        try {
            int value = App.get().getResources().getConfiguration().densityDpi;
            // Example: 480 dpi / 160 = 3.0. If the configuration read fails, display metrics are
            // tried, and after that the result is 1.0.
            aspectRatio = ((double) value) / ((double) DisplayMetrics.DENSITY_DEFAULT);
        } catch (Throwable e) {
            try {
                int value = App.get().getResources().getDisplayMetrics().densityDpi;
                aspectRatio = ((double) value) / ((double) DisplayMetrics.DENSITY_DEFAULT);
            } catch (Throwable e2) {
                aspectRatio = 1.0;
            }
        }

        return aspectRatio;
    }
}
