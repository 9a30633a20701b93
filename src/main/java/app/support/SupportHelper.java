package app.support;

import androidx.annotation.NonNull;

/**
 * String helpers.
 */
public final class SupportHelper {

    /**
     * The string without fromEnd characters at its end and fromStart at its start, e.g.
     * trimmedSubstring(1, 0, "/a/") is "/a".
     */
    @NonNull
    public static String trimmedSubstring(int fromEnd, int fromStart, @NonNull String s) {
        return s.substring(fromStart, s.length() - fromEnd);
    }
}
