/*
 * Reads configuration values by key as strings, booleans, ints or floats, delegating to
 * TagManager. A missing, empty or unparsable value yields the caller's default.
 */
package app.tagmanager;

import android.text.TextUtils;

public class GtmReader {
    public boolean getGtmBoolean(String key, boolean defaultValue) {
        return TagManager.parseBoolean(getGtmString(key, null), defaultValue);
    }

    public float getGtmFloat(String key, float defaultValue) {
        String gtmString = getGtmString(key, null);
        // A null or empty string, or text that Float cannot parse, keeps defaultValue; "1e3" gives
        // 1000.0.
        if (!TextUtils.isEmpty(gtmString)) {
            try {
                defaultValue = Float.valueOf(gtmString);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public int getGtmInt(String key, int defaultValue) {
        return TagManager.parseInt(getGtmString(key, null), defaultValue);
    }

    public String getGtmString(String key, String defaultValue) {
        return TagManager.getStringOrDefault(key, defaultValue);
    }
}
