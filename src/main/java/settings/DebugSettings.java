package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.android.BaseApplication;

/**
 * Switches for testing (forcing dialogs, skipping lookups), stored in the "debug_settings"
 * preferences; every switch is off until set there.
 */
public final class DebugSettings {
    private DebugSettings() {
    }

    public static SharedPreferences getPrefs() {
        return BaseApplication.get().getSharedPreferences("debug_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }
}
