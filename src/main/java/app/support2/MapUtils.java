package app.support2;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Helpers for maps of flags.
 */
public final class MapUtils {
    private MapUtils() {
    }

    /**
     * True when no value of the map is true; an empty map counts as all false.
     */
    public static boolean allValuesFalse(@NonNull Map<?, Boolean> map) {
        for (Boolean value : map.values()) {
            if (value != null && value) {
                return false;
            }
        }
        return true;
    }
}
