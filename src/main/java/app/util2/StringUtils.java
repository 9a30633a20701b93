/*
 * String helpers. They join lines with a newline after each one, cut a string to a maximum length,
 * and provide an abstract ListJoiner whose subclasses decide which elements to skip and how to
 * render the rest.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.List;

public final class StringUtils {
    public static final int NONE = 0;

    private static final SimpleDateFormat rfcDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final SimpleDateFormat rfcDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ");
    private static final SimpleDateFormat rfcDateFormat3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final SimpleDateFormat rfcDateFormat4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ");
    private static final SimpleDateFormat rfcDateFormat5 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
    private static final SimpleDateFormat rfcDateFormat6 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
    private static final SimpleDateFormat rfcDateFormat7 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SimpleDateFormat rfcDateFormat8 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
    private static final SimpleDateFormat rfcDateFormat9 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

    /**
     * Every line, the last included, is followed by "\n": joinLines("a", "b") gives "a\nb\n", no
     * arguments give "", and a null element is appended as the text null.
     */
    public static String joinLines(final String ... lines) {
        final StringBuilder value = new StringBuilder();

        for (final String line : lines) {
            value.append(line);
            value.append("\n");
        }

        return value.toString();
    }

    /**
     * Null passes through as null. A maxLen beyond the length returns the whole string:
     * truncate("hello", 3) is "hel" and truncate("hi", 3) is "hi". A negative maxLen makes
     * substring throw.
     */
    public static String truncate(final String s, int maxLen) {
        if(s == null)
            return null;
        return s.substring(0, Math.min(s.length(), maxLen));
    }

    /**
     * separator is a public field read during join, so set it before calling join.
     */
    public static abstract class ListJoiner<T> {
        public String separator = ", ";

        public abstract boolean shouldSkip(T elem);

        public abstract String toText(T elem);

        public final String join(final List<T> list) {
            // first stays true until an element is actually appended, so skipped leading elements
            // never produce a leading separator. For example, [a, skipped, b] joins to "a, b", and
            // an empty or fully skipped list gives "".
            boolean first = true;
            final StringBuilder result = new StringBuilder();

            for (T elem : list) {
                if (shouldSkip(elem))
                    continue;

                if (!first)
                    result.append(separator);

                result.append(toText(elem));
                first = false;
            }

            return result.toString();
        }
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
}
