/*
 * Base activity that ties shared app services to the activity lifecycle. onCreate subscribes the
 * broadcast helper, which onDestroy unsubscribes and sets to null. On a fresh create it also
 * clears failed photo loads, and on every create it removes the non-push message-center messages
 * and starts observing network state. onResume reloads licences under the licence manager's lock
 * and handles a recovered subscription. isResumed is true only between onResume and onPause, and
 * keepOpen reads it. setTintColor sets the task description from the theme's primary color.
 */
package app.core;

import android.app.ActivityManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

import com.facebook.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.msgcenter.BaseMessageCenterController;
import com.fenlerel.registration2.LicenseManager;

import analytics2.Analytics;

import app.accounts.ActivityResumeDismisser;
import app.analytics.ActivityTrackingTask;
import app.analytics.AnonUtils;
import app.connect.BitmapLoader;
import app.credential.CredentialActivity;
import app.features.FeatureFlags;
import com.fenlerel.files.OverlayController;
import app.log.DebugLog;
import app.popup.ToolbarThemed;
import app.tagmanager.TagManager;
import app.util2.AppUtils;
import photo.cache.ContactPhotoLoader;
import subscription.notification.RecoveredSubscriptionRunnable;
import subscription.notification.SubscriptionNotifications;

public class BaseActivity extends CredentialActivity implements ToolbarThemed, ActivityResumeDismisser.KeepOpenCheck {
    public static final int DEFAULT_FLAGS2;

    public boolean isResumed = false;

    public BroadcastHelper broadcastHelper = new BroadcastHelper();

    static {
        DEFAULT_FLAGS2 = 0;
    }

    @Override
    public final void onPanelShown() {
        // A new TypedValue's data is 0. If the attribute cannot be read, getColor falls back to 0.
        TypedArray a = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.colorPrimary});
        int color = a.getColor(0, 0);
        a.recycle();
        setTintColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on)
            DebugLog.logLine(Log.DEBUG, "receivers", "onCreate a:" + this);
        broadcastHelper.subscribe();

        // Runs only on a fresh launch, not on recreation from saved state: each key that failed
        // before is invalidated in the contact photo loader before the error cache is emptied.
        if (savedInstanceState == null) {
            for (Object key : BitmapLoader.errorCache.keySet()) {
                ContactPhotoLoader.getInstance().invalidate((String) key);
            }
            BitmapLoader.errorCache.clear();
        }

        BaseMessageCenterController.createInstance().removeAllNonPushCustomMessages();
        NetworkStateController.observeNetworkState(this, NetworkStateListener.INSTANCE);
    }

    @Override
    public void onDestroy() {
        if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on)
            DebugLog.logLine(Log.DEBUG, "receivers", "onDestroy a:" + this);
        broadcastHelper.unsubscribe();
        broadcastHelper = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so keepOpen already returns true while the pause is
        // running.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        LicenseManager mgr = LicenseManager.getInstance();
        synchronized (mgr) {
            // Runs on every resume on API 23+ once the storage permission is granted (the licence
            // files are readable only then), until the MsConfig test activation stops it. The
            // lock keeps these reads and writes of mgr from interleaving with other code that
            // synchronizes on it.
            if (Build.VERSION.SDK_INT >= 23 && !mgr.reloadAfterPermissionStopped && LicenseManager.canUseFeatures()) {
                if (mgr.isMsConfigOverride()) {
                    mgr.reloadAfterPermissionStopped = true;
                    LicenseManager.logLicense("Licenses", "reloadAfterPermissionGranted stopped by MsConfig");
                } else {
                    // Any exception silently skips the remaining steps.
                    try {
                        LicenseManager.logLicense("Licenses", "reloadAfterPermissionGranted");
                        // Reads the saved licence state and checks it again; the licence listeners
                        // are told when it changes.
                        mgr.reloadLicense(false);
                        ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        super.onResume();
        // Set only after super.onResume and the licence work, so keepOpen keeps returning true
        // until the resume has finished.
        isResumed = true;

        // Checked on every resume, so this repeats as long as the last notification is still
        // SUBSCRIPTION_RECOVERED. The runnable is queued to run once the reload it follows has
        // finished.
        if ("SUBSCRIPTION_RECOVERED".equals(SubscriptionNotifications.getLastNotification())) {
            MonetizationUtils.clearBulkFeaturesCache();
            LicenseManager.getInstance().reloadLicense(true);
            LicenseManager.getInstance().runWhenReloadFinished(new RecoveredSubscriptionRunnable(this));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        AnonUtils.reportDeviceData(false);
        BaseApplication.get().getAppComponent();
        if (Analytics.isEnabled()) {
            // The tracking task runs only when analytics is enabled; the device report and push
            // refresh run on every start.
            new ActivityTrackingTask().execute(new Void[0]);
        }
        PushNotifications.scheduleRefresh();
    }

    public final boolean shouldReportGoPremiumStarts() {
        // Returns true when the tag has no value.
        return TagManager.getBoolean("reportGoPremiumStarts", true);
    }

    @Override
    public final void setTintColor(@ColorInt int color) {
            // Any Throwable while loading the name or logo skips setting the task description.
            try {
                String name = getString(com.microsoft.onedrivesdk.R.string.app_name);
                Bitmap bitmap = AppUtils.loadBitmap(com.fenlerel.soldatra.R.drawable.ic_logo);
                ActivityManager.TaskDescription taskDescription;
                if (bitmap != null) {
                    // OR-ing with 0xff000000 forces full opacity, so a color of 0x80336699 becomes
                    // 0xff336699, and the fallback 0 becomes opaque black.
                    taskDescription = new ActivityManager.TaskDescription(name, bitmap, color | 0xff000000);
                } else {
                    taskDescription = new ActivityManager.TaskDescription(name); //don't set color
                }
                setTaskDescription(taskDescription);
            } catch (Throwable ignored) {
            }
    }

    @Override
    public boolean keepOpen() {
        // True whenever the activity is not resumed, including before the first onResume and after
        // onPause.
        return !isResumed;
    }
}
