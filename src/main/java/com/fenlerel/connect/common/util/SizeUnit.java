package com.fenlerel.connect.common.util;

import java.util.Locale;

/**
 * Binary size units (1 kb = 1024 b). parse reads a number followed by a unit, e.g. "5gb" or
 * "100 mb"; a number alone is bytes.
 */
public enum SizeUnit {
    b(1L),
    kb(1024L),
    mb(1024L * 1024L),
    gb(1024L * 1024L * 1024L),
    tb(1024L * 1024L * 1024L * 1024L);

    private final long bytes;

    SizeUnit(long bytes) {
        this.bytes = bytes;
    }

    public long toBytes(long amount) {
        return amount * bytes;
    }

    public static long parse(String text) {
        String s = text.trim().toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
            i++;
        }
        double amount = Double.parseDouble(s.substring(0, i));
        String unit = s.substring(i).trim();
        SizeUnit sizeUnit = unit.isEmpty() ? b : valueOf(unit);
        return (long) (amount * sizeUnit.bytes);
    }
}
