package com.facebook.appevents;

import com.facebook.internal.FeatureManager;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.fenlerel.android.FragmentSafeActivity;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import api.ApiCallback;
import api.ConnectResult;

import util.Log2;

import util.Prefs;

import sync.LoginSyncCallback;

public final class ProfileCallbacks implements FeatureManager.Callback, LoginSyncCallback, ApiCallback,
        FragmentSafeActivity.ActivityHooks {

    /**
     * The mode argument is never stored, so all four shared instances behave the same. The
     * interface method the caller invokes decides what happens.
     */
    public ProfileCallbacks(final int mode) {
    }

    public static final ProfileCallbacks profileUpdateCallback = new ProfileCallbacks(0);
    public static final ProfileCallbacks crashReportMapper = new ProfileCallbacks(1);
    public static final ProfileCallbacks featureUpdateCallback = new ProfileCallbacks(2);
    public static final ProfileCallbacks appEventsStartCallback = new ProfileCallbacks(3);

    @Override
    public Object apply(Object o) {
        return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) o);
    }

    @Override
    public void onCompleted(final boolean success) {
        AppEventsManager$start$1.a(success);
    }

    /**
     * A null error code counts as success. Only then is the ping time written, so a failed call
     * keeps the last successful timestamp.
     */
    @Override
    public void onResult(ApiException apiError, boolean wasRetried) {
        ApiErrorCode e = ConnectResult.getErrorCode(apiError);
        if (e != null) {
            Log2.log("update profile execution error: ", e);
        } else {
            Log2.log("update ping execution success");
            // Stored as epoch milliseconds under the DeviceProfilePreferences group.
            Prefs.putLong("DeviceProfilePreferences", "DeviceProfilePing", System.currentTimeMillis());
        }
    }
}
