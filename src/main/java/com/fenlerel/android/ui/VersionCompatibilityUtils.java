/*
 * Chooses and caches one device-info provider per process, and collects static checks for build
 * variants, device brands and OS levels. getInstance walks SDK levels down from the running one
 * and loads the first class named VersionCompatibilityUtils plus a level number, falling back to
 * this base class; the static helpers then call through the cached compat field. Many public
 * methods are aliases that forward to one non-final method such as hideSoftInput, toggleSoftInput
 * or getRemoteStoragePath, so overriding that method in a subclass changes every final method that
 * forwards to it. Build checks read MSBuildConfig flags, FeatureFlags names and the app.features
 * settings URL, while device checks read Build fields and DeviceUtils.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Window;
import android.widget.TextView;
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
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.MSBuildConfig;


import app.connect.login.FeatureFlags;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Base compatibility utils; subclasses named with an SDK level suffix override them for newer versions of the OS.
 */
public class VersionCompatibilityUtils extends DeviceUtils implements DeviceInfoProvider {
    /**
     * Set by getInstance on first use and reused afterward, so later calls skip the reflective
     * search.
     */
    public static DeviceInfoProvider compat;
    /**
     * Tri-state manufacturer cache: 0 means not yet checked, 1 means the manufacturer starts with
     * "Sony", and -1 means it does not.
     */
    public static int sonyFlag;
    public static int reservedFlag;

    public VersionCompatibilityUtils() {
        new HashMap<>();
    }

    public static boolean isSonyRemoteStorage() {
        // Called only for its side effect of creating the cached provider before the check.
        getInstance();
        if (sonyFlag == 0) {
            // The manufacturer is read once; if reading it throws, sonyFlag stays 0 and the check
            // runs again on the next call.
            try {
                sonyFlag = Build.MANUFACTURER.startsWith("Sony") ? 1 : -1;
            } catch (Throwable e) {
                // ignore
            }
        }
        // The directory test is not cached, so even with sonyFlag at 1 the result follows whether
        // /storage/remote/ exists at call time.
        return sonyFlag > 0 && new File("/storage/remote/").exists();
    }

    public static DeviceInfoProvider getInstance() {
        if (compat == null) {
            // Pick the implementation for the highest SDK level that has one
            for (int sdkInt = Build.VERSION.SDK_INT; sdkInt >= 3 && compat == null; sdkInt--) {
                try {
                    // On SDK 34 this first tries
                    // com.fenlerel.android.ui.VersionCompatibilityUtils34; if that class is
                    // missing, cannot be built or fails the cast, the error is swallowed and the
                    // loop tries 33, which loads VersionCompatibilityUtils33.
                    String cls = VersionCompatibilityUtils.class.getName() + sdkInt;
                    compat = (DeviceInfoProvider) Class.forName(cls).newInstance();
                } catch (Throwable e) {
                    // ignore
                }
            }
            // Reached when no numbered class loads for any level from the running one down to 3.
            if (compat == null) {
                compat = new VersionCompatibilityUtils();
            }
        }
        return compat;
    }

    /** The implementation for the running SDK level, as its class. */
    public static VersionCompatibilityUtils get() {
        // Throws ClassCastException if the cached provider is a DeviceInfoProvider that does not
        // extend this class.
        return (VersionCompatibilityUtils) getInstance();
    }

    public static DeviceInfoProvider getProvider() {
        return getInstance();
    }

    // ------------------------------------------------------------------------------------------
    // Remote storage (Sony remote shares)

    public static boolean isRemoteSharesSupported() { return isSonyRemoteStorage(); }
    /**
     * Each of these aliases calls isSonyRemoteStorage, so each repeats the directory-existence
     * check on every call.
     */
    public static boolean isRemoteSharesEligible() { return isSonyRemoteStorage(); }
    public static boolean isRemoteSharesAvailable() { return isSonyRemoteStorage(); }
    public static boolean hasRemoteShares() { return isSonyRemoteStorage(); }
    public static boolean supportsRemoteShares() { return isSonyRemoteStorage(); }
    public static boolean isRootPathSupported() { return isSonyRemoteStorage(); }
    public static boolean isStorageRootSupported() { return isSonyRemoteStorage(); }
    public static boolean isDirectoryListingSupported() { return isSonyRemoteStorage(); }

    /** The remote storage folder. */
    public static File getSharesInfo() { return new File(getInstance().getRemoteStoragePath()); }
    /**
     * Both use the provider's getRemoteStoragePath, which a subclass may override, while
     * isSonyRemoteStorage always tests the literal /storage/remote/ path.
     */
    public static File getStorageInfo() { return getSharesInfo(); }

    // ------------------------------------------------------------------------------------------
    // Product and device variants. The build variants are switched by the product's feature
    // flags (see FeatureFlags); the app variant comes from MSBuildConfig.

    public static boolean isOfficeSuite() { return MSBuildConfig.IS_OS; }
    /**
     * isOfficeSuite and isOffice are the same MSBuildConfig.IS_OS test; isFileCommander reads
     * IS_FC.
     */
    public static boolean isOffice() { return MSBuildConfig.IS_OS; }
    public static boolean isFileCommander() { return MSBuildConfig.IS_FC; }

    /**
     * The KDDI checks read the "kddi" feature flag; the Os and Fc variants also require the
     * matching MSBuildConfig flag.
     */
    public static boolean isKddiBuild() { return FeatureFlags.isEnabled("kddi"); }
    public static boolean isKddi() { return isKddiBuild(); }
    public static boolean isKddiOsBuild() { return isKddiBuild() && MSBuildConfig.IS_OS; }
    public static boolean isKddiFcBuild() { return isKddiBuild() && MSBuildConfig.IS_FC; }
    /** KDDI (au) phones carry the KDDI brand. */
    public static boolean isKddiDevice() { return "KDDI".equalsIgnoreCase(Build.BRAND) || "au".equalsIgnoreCase(Build.BRAND); }
    /**
     * Goes through isKddiDevice, which matches a Build.BRAND of "KDDI" or "au" with case ignored.
     */
    public static boolean isAuDevice() { return isKddiDevice(); }

    /**
     * True when the settings URL equals "jpay_pro" with case ignored; isPartnerBuild also accepts
     * a premium overlay build.
     */
    public static boolean isJpayPro() { return isPartnerProBuild(); }
    public static boolean isPartnerBuild() { return isPremiumOverlayBuild() || isPartnerProBuild(); }
    /** Preinstalled builds come with the system image. */
    public static boolean isPreinstalledBuild() { return app.util2.DialogUtils.isPreloaded(); }
    /**
     * Each of these reads one named flag from FeatureFlags, so changing a flag string changes
     * which builds match.
     */
    public static boolean isLimitedBuild() { return FeatureFlags.isEnabled("limited_build"); }
    public static boolean isUnrestrictedBuild() { return FeatureFlags.isEnabled("unrestricted_build"); }
    public static boolean isRestrictedDevice() { return DeviceUtils.isRestrictedDevice(); }
    public static boolean isAlternateStore() { return FeatureFlags.isEnabled("alternate_store"); }
    /**
     * The alternate-device and fixed-quota device checks both use the DeviceUtils Kyocera test,
     * which is separate from their build flags.
     */
    public static boolean isAlternateDevice() { return DeviceUtils.isKyoceraDevice(); }
    public static boolean isFixedQuotaBuild() { return FeatureFlags.isEnabled("fixed_quota"); }
    public static boolean isFixedQuotaVariant() { return isFixedQuotaBuild(); }
    public static boolean isFixedStorageBuild() { return isFixedQuotaBuild(); }
    public static boolean isFixedQuotaDevice() { return DeviceUtils.isKyoceraDevice(); }
    public static boolean isFixedQuotaPlatform() { return isFixedQuotaDevice(); }
    public static boolean isFixedStorageDevice() { return isFixedQuotaDevice(); }
    public static boolean isPriceOnlyMode() { return FeatureFlags.isEnabled("price_only"); }
    public static boolean isToastSuppressed() { return FeatureFlags.isEnabled("suppress_toasts"); }
    /**
     * Links open only when the build is neither KDDI nor limited; the open_links flag is a
     * separate check that this method does not combine.
     */
    public static boolean isOpenLinksEnabled() { return !isKddiBuild() && !isLimitedBuild(); }
    public static boolean isOpenLinksFallbackEnabled() { return FeatureFlags.isEnabled("open_links"); }
    /** TV and Chromebook devices have no file manager of their own for local files. */
    public static boolean hasLocalFileAccess() { return DeviceUtils.isChromebook(); }
    /**
     * Both TV-mode checks return the same DeviceUtils.isTvMode result.
     */
    public static boolean needsInternalBrowser() { return DeviceUtils.isTvMode(); }
    /** Fixed density keeps TV layouts at the phone scale. */
    public static boolean useFixedDensity() { return DeviceUtils.isTvMode(); }
    /** Old OS versions without the window-obscured flag. */
    public static boolean isLegacyDevice() { return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1; }
    /** Very large pictures are drawn in software where hardware layers have a small size limit. */
    public static boolean shouldUseSoftwareLayer() { return Build.VERSION.SDK_INT < Build.VERSION_CODES.P; }
    /** D-pad (TV) navigation needs the pending drawer selection restored. */
    public static boolean shouldRestoreSelection() { return DeviceUtils.isTvMode(); }

    /** Freeform (desktop) windows keep their own orientation. */
    public static boolean isFreeformWindow(@Nullable Window window) {
        // A null window counts as not freeform.
        if (window == null) {
            return false;
        }
        Context context = window.getContext();
        // All three must hold: the window context is an Activity, that activity is in multi-window
        // mode, and the device reports FEATURE_FREEFORM_WINDOW_MANAGEMENT; split-screen on a
        // device without that feature gives false.
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT);
    }

    /** Opens the system network settings, for the "no internet" state. */
    public static void applyCompatibility(Context context) {
        // Routes through the cached provider, whose openNetworkSettings adds
        // FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
        getInstance().openNetworkSettings(context);
    }

    public static boolean isPremiumOverlayBuild() {
        // The settings URL is compared with fixed partner names, case ignored. By Java precedence,
        // the first group also requires an overlay state other than DefaultOverlay, while the last
        // four names match on the URL alone.
        return !app.features.FeatureFlags.getOverlayState().equals("DefaultOverlay")
                && ("ms_hitevision_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_triumphboard_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_ctouch_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_optoma_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "fileman_ctouch_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "fileman_hitevision_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_cvte_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_vestel_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_viewsonic_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "viewer_am_free_demo".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_auo_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_benq_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_iboard_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()))
                || "ms_prestigio_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_skg_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_prima_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl()) || "ms_cjelec_premium".equalsIgnoreCase(app.features.FeatureFlags.getSettingsUrl());
    }

    public static boolean isPartnerProBuild() {
        return app.features.FeatureFlags.getSettingsUrl().equalsIgnoreCase("jpay_pro");
    }

    @Override
    public PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        // Flags of 0 request the basic PackageInfo; a missing package reaches the caller as
        // NameNotFoundException.
        return BaseApplication.get().getPackageManager().getPackageInfo(packageName, 0);
    }

    /**
     * Despite its name, this moves the task with the given id to the front through ActivityManager
     * with no flags; bringTaskToFront, moveTaskToFront and showTaskProgress all end here.
     */
    @Override
    public final void setOrientation(int courseAmendmentId) {
        ((ActivityManager) BaseApplication.get().getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(courseAmendmentId, 0);
    }

    /**
     * Returns the installed-application list with no extra flags; VersionCompatibilityUtils33
     * overrides this with the ApplicationInfoFlags form.
     */
    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public List getEntries() {
        //noinspection ConstantConditions
        return BaseApplication.get().getPackageManager().getInstalledApplications(0);
    }

    @Override
    public int getDisplayHeight(@NonNull Context context) {
        // The height comes from getScreenSize, so overriding getScreenSize changes this result
        // too.
        return getScreenSize(context).getHeight();
    }

    @NonNull
    @Override
    public Size getScreenSize(@NonNull Context context) {
        //noinspection deprecation
        Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        // Display.getSize fills the point with the app-usable size of the default display, for
        // example 1080 by 2220, which can leave out system bars.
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
        // A null view returns false without touching the input method service.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED; the method
            // returns the service's result.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @Override
    public final double getAspectRatio() {
        double aspectRatio;
        try {
            // The scale is densityDpi over DENSITY_DEFAULT (160), so 480 dpi gives 3.0 and 240 dpi
            // gives 1.5.
            int value = BaseApplication.get().getResources().getConfiguration().densityDpi;
            aspectRatio = ((double) value) / ((double) DisplayMetrics.DENSITY_DEFAULT);
        } catch (Throwable e) {
            try {
                // If reading the configuration throws, the display-metrics density is used
                // instead, and 1.0 is used if that also throws.
                int value = BaseApplication.get().getResources().getDisplayMetrics().densityDpi;
                aspectRatio = ((double) value) / ((double) DisplayMetrics.DENSITY_DEFAULT);
            } catch (Throwable e2) {
                aspectRatio = 1.0;
            }
        }

        return aspectRatio;
    }

    // ------------------------------------------------------------------------------------------
    // Instance helpers; the subclasses for newer SDK levels override some of them.

    @Override
    public int getDisplayHeight() {
        // Uses the application context from BaseApplication, so it does not see any per-activity
        // display.
        return getDisplayHeight(BaseApplication.get());
    }

    @Override
    public boolean hideSoftInput(View view) {
        // Left non-final so a subclass can change how the keyboard is hidden; hideKeyboard
        // forwards here.
        return isViewVisible(view);
    }

    @Override
    public final boolean hideKeyboard(View view) {
        return hideSoftInput(view);
    }

    @Override
    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) BaseApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 show the keyboard if it is hidden and hide it if it is shown; refresh calls
        // this.
        imm.toggleSoftInput(0, 0);
    }

    @Override
    public final void refresh() {
        toggleSoftInput();
    }

    @Override
    public double getDensityScale() {
        // getScaleFactor forwards here, so both return the densityDpi/160 ratio unless a subclass
        // overrides this.
        return getAspectRatio();
    }

    @Override
    public final double getScaleFactor() {
        return getDensityScale();
    }

    @Override
    public BitmapDrawable toBitmapDrawable(Bitmap bm) {
        // Passing the application resources makes the drawable scale the bitmap to the device
        // density.
        return new BitmapDrawable(BaseApplication.get().getResources(), bm);
    }

    @Override
    public final BitmapDrawable createBitmapDrawable(Bitmap bm) {
        return toBitmapDrawable(bm);
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public void bringTaskToFront(int taskId) {
        // By default this reaches setOrientation, which moves the task to the front.
        setOrientation(taskId);
    }

    @Override
    public final void moveTaskToFront(int taskId) {
        bringTaskToFront(taskId);
    }

    @Override
    public final void showTaskProgress(int taskId) {
        bringTaskToFront(taskId);
    }

    @Override
    public int getViewLayoutDirection(View view) {
        // Returns the resolved direction, either LAYOUT_DIRECTION_LTR or LAYOUT_DIRECTION_RTL.
        return view.getLayoutDirection();
    }

    @Override
    public final int getLayoutDirection(View view) {
        return getViewLayoutDirection(view);
    }

    @Override
    public final int getLayoutDirection(Configuration config) {
        return config.getLayoutDirection();
    }

    @Override
    public String getRemoteStoragePath() {
        // Base path for remote shares; the final path getters and getSharesInfo all return this
        // value.
        return "/storage/remote/";
    }

    @Override
    public final String getRemoteSharesPath() {
        return getRemoteStoragePath();
    }

    @Override
    public final String getRootPath() {
        return getRemoteStoragePath();
    }

    @Override
    public final String getStorageRootPath() {
        return getRemoteStoragePath();
    }

    @Override
    public final String getDirectoryPath() {
        return getRemoteStoragePath();
    }

    @Override
    public boolean isActivityInMultiWindowMode(FragmentActivity activity) {
        // The base returns false, which makes hidesNavigationBar false for every activity unless a
        // subclass overrides this.
        return false;
    }

    @Override
    public final boolean hidesNavigationBar(Activity activity) {
        return activity instanceof FragmentActivity && isActivityInMultiWindowMode((FragmentActivity) activity);
    }

    @Override
    public final void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it, startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // An ActivityNotFoundException from a device without this settings screen is not caught
        // here.
        context.startActivity(intent);
    }

    @Override
    public final void setCompoundDrawables(@NonNull TextView textView, @Nullable Drawable start, @Nullable Drawable top,
                                           @Nullable Drawable end, @Nullable Drawable bottom) {
        // Relative placement puts start on the left in LTR layouts and on the right in RTL
        // layouts.
        TextViewCompat.setCompoundDrawablesRelative(textView, start, top, end, bottom);
    }
}
