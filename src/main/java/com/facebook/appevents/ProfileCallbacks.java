package com.facebook.appevents;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import app.connect.ConnectLog;
import app.remote.ErrorCallback;
import prefs.PrefsStore;

/**
 * Result of the device ping (ConnectManager.DeviceRegistrar.ping): a successful ping records its
 * time, which DeviceInfoTask reads to ping at most once a day.
 */
public final class ProfileCallbacks implements ErrorCallback {

    /**
     * The mode argument is never stored, so all shared instances behave the same.
     */
    public ProfileCallbacks(final int mode) {
    }

    public static final ProfileCallbacks profileUpdateCallback = new ProfileCallbacks(0);

    /**
     * A null error code counts as success. Only then is the ping time written, so a failed call
     * keeps the last successful timestamp.
     */
    @Override
    public void onResult(ApiException apiError, boolean wasRetried) {
        ApiErrorCode e = ApiException.getErrorCode(apiError);
        if (e != null) {
            ConnectLog.log("update profile execution error: ", e);
        } else {
            ConnectLog.log("update ping execution success");
            // Stored as epoch milliseconds under the DeviceProfilePreferences group.
            PrefsStore.putLong("DeviceProfilePreferences", "DeviceProfilePing", System.currentTimeMillis());
        }
    }
}
