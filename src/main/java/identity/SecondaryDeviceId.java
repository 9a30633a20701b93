package identity;

import android.os.Build;

import androidx.annotation.Nullable;

/**
 * The device's hardware serial, when the system reports one; the id used when the phone has none.
 */
public final class SecondaryDeviceId {
    @SuppressWarnings("deprecation")
    @Nullable
    public static String get() {
        String serial = Build.SERIAL;
        if (serial == null || serial.length() == 0 || Build.UNKNOWN.equalsIgnoreCase(serial))
            return null;
        return serial;
    }
}
