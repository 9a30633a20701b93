package com.facebook.appevents.aam;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.UiThread;

import com.facebook.FacebookSdk;
import com.facebook.internal.AttributionIdentifiers;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.Utility;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import account.AccountListenerHub;

/**
 * Turns on metadata tracking of resumed activities once app settings supply rules and tracking is
 * not limited.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MetadataIndexer {
    private static boolean enabled = false;
    public static final MetadataIndexer INSTANCE = new MetadataIndexer();
    private static final String TAG = MetadataIndexer.class.getCanonicalName();

    private MetadataIndexer() {
    }

    /**
     * Hands the work to the SDK executor instead of running it on the caller's thread.
     */
    public static final void enable() {
        if (CrashShieldHandler.isObjectCrashing(MetadataIndexer.class)) {
            return;
        }
        try {
            // Ordinary exceptions are only logged. Other throwables go to the crash shield.
            try {
                FacebookSdk sdk = FacebookSdk.INSTANCE;
                FacebookSdk.getExecutor().execute(AccountListenerHub.metadataIndexerEnable);
            } catch (Exception e) {
                Utility utility = Utility.INSTANCE;
                Utility.logd(TAG, e);
            }
        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, MetadataIndexer.class);
        }
    }

    private static final void enableInternal() {
        if (CrashShieldHandler.isObjectCrashing(MetadataIndexer.class)) {
            return;
        }
        try {
            FacebookSdk sdk = FacebookSdk.INSTANCE;
            Context context = FacebookSdk.getApplicationContext();
            AttributionIdentifiers.Companion companion = AttributionIdentifiers.Companion;
            // With tracking limited, rules are never loaded and enabled stays false, so
            // onActivityResumed does nothing.
            if (companion.isTrackingLimited(context)) {
                return;
            }
            MetadataIndexer.INSTANCE.updateRules();

            // This is set even when updateRules returned early without rules. That is why
            // onActivityResumed also checks for an empty rule list.
            enabled = true;
        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, MetadataIndexer.class);
        }
    }

    @UiThread
    public static final void onActivityResumed(Activity activity) {
        if (CrashShieldHandler.isObjectCrashing(MetadataIndexer.class)) {
            return;
        }
        try {
            try {
                if (!enabled) {
                    return;
                }
                MetadataRule.Companion rulesCompanion = MetadataRule.Companion;
                // There is nothing to observe without rules.
                if (rulesCompanion.getRules().isEmpty()) {
                    return;
                }
                MetadataViewObserver.Companion.startTrackingActivity(activity);
            } catch (Exception e) {
            }
        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, MetadataIndexer.class);
        }
    }

    private final void updateRules() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            FetchedAppSettingsManager manager = FetchedAppSettingsManager.INSTANCE;

            FacebookSdk sdk = FacebookSdk.INSTANCE;
            FetchedAppSettings fetchedAppSettings = FetchedAppSettingsManager.queryAppSettings(
                    FacebookSdk.getApplicationId(), false);
            // Missing settings or missing raw rules leave the current rules untouched.
            if (fetchedAppSettings == null) {
                return;
            }
            String metadataRules = fetchedAppSettings.getRawAamRules();
            if (metadataRules == null) {
                return;
            }

            MetadataRule.Companion.updateRules(metadataRules);
        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, this);
        }
    }

    public static void runEnable() {
        MetadataIndexer.enableInternal();
    }
}
