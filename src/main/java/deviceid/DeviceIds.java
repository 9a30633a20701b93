package deviceid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import app.connect.login.FeatureFlags;

/**
 * Ids of the device: the phone's IMEI (or MEID) where the app may read it, or the one that the
 * "forcedDeviceId" flag gives.
 */
public final class DeviceIds {
    @Nullable
    public static String getOverrideDeviceId(@Nullable String defaultId) {
        return FeatureFlags.getString("forcedDeviceId", defaultId);
    }

    /**
     * Null when the device has no phone or the app may not read its id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Nullable
    public static String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication.get().getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
