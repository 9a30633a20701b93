/*
 * Turns on crash, error and ANR reporting in response to feature checks. start does nothing unless
 * automatic app event logging is enabled. Otherwise it asks FeatureManager to check three
 * features, each with its own second argument. The three public on…Checked methods pass the check
 * result to a private helper, which enables the matching handlers only when the result is true.
 */
package com.facebook.internal.instrument;

import androidx.annotation.RestrictTo;
import androidx.constraintlayout.core.state.b_2;
import androidx.constraintlayout.core.state.e;
import androidx.room.w;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class InstrumentManager {
    public static final InstrumentManager INSTANCE = new InstrumentManager();

    private InstrumentManager() {}

    public static void start() {
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            FeatureManager.checkFeature(
                    FeatureManager.Feature.CrashReport, w.g);
            FeatureManager.checkFeature(
                    FeatureManager.Feature.ErrorReport, b_2.k);
            FeatureManager.checkFeature(
                    FeatureManager.Feature.AnrReport, e.g);
        }
    }

   /**
    * CrashShield and ThreadCheck are considered only after crash reporting is on, so a false
    * result leaves all three off even if those features are enabled.
    */
   private static void enableCrashFeatures(boolean enabled) {
        if (enabled) {
            CrashHandler.Companion.enable();
            if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                // ExceptionAnalyzer is enabled before CrashShieldHandler, and both depend on the
                // same CrashShield check.
                ExceptionAnalyzer.INSTANCE.enable();
                CrashShieldHandler.INSTANCE.enable();
            }
            if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                ThreadCheckHandler.INSTANCE.enable();
            }
        }
    }

    private static void enableAnrReporting(boolean enabled) {
        // A false result does nothing, and no handler is ever disabled here.
        if (enabled) {
            ANRHandler.INSTANCE.enable();
        }
    }

    private static void enableErrorReporting(boolean enabled) {
        if (enabled) {
            ErrorReportHandler.INSTANCE.enable();
        }
    }

    // Entry points for the feature check callbacks
    public static void onCrashReportChecked(boolean enabled) {
        enableCrashFeatures(enabled);
    }

    public static void onAnrReportChecked(boolean enabled) {
        enableAnrReporting(enabled);
    }

    public static void onErrorReportChecked(boolean enabled) {
        enableErrorReporting(enabled);
    }

}
