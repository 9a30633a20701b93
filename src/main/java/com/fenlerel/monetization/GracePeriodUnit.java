/*
 * Converts grace-period strings such as "3d" or "10min" into milliseconds, using a fixed length
 * per unit.
 */
package com.fenlerel.monetization;

import java.util.concurrent.TimeUnit;

public enum GracePeriodUnit {
    year(TimeUnit.DAYS.toMillis(365), null),
    month(TimeUnit.DAYS.toMillis(30), null),
    week(TimeUnit.DAYS.toMillis(7), null),
    day(TimeUnit.DAYS.toMillis(1), null),
    hour(TimeUnit.HOURS.toMillis(1), null),
    minute(TimeUnit.MINUTES.toMillis(1), "min"),
    second(1000, null);

    private final long inMilliseconds;
    private String suffix;

    GracePeriodUnit(long inMilliseconds, String suffix) {
        this.inMilliseconds = inMilliseconds;
        // Without an explicit suffix the first letter is used, so "m" means month and minute needs
        // "min".
        this.suffix = suffix == null ? name().substring(0, 1) : suffix;
    }

    public static long parsePeriod(String gracePeriod) {
        if (gracePeriod.trim().length() == 0) {
            return 0;
        }
        // Units are tried in declaration order and the first matching suffix wins, so "2m" means
        // two months.
        for (GracePeriodUnit unit : values()) {
            if (gracePeriod.endsWith(unit.suffix)) {
                String numberStr = gracePeriod.replace(unit.suffix, "");
                // "3d" gives 3 * 86400000 = 259200000 ms; leftover non-digits make parseLong throw
                // NumberFormatException.
                return Long.parseLong(numberStr) * unit.inMilliseconds;
            }
        }
        throw new IllegalArgumentException("Invalid period string: " + gracePeriod);
    }

}
