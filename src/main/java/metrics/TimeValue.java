/*
 * Holds an amount counted over a duration in a time unit and turns it into a per-second rate.
 */
package metrics;

import java.util.concurrent.TimeUnit;

public final class TimeValue {
    public long amount;
    public long divisor;
    public TimeUnit unit;

    public TimeValue(long value, long duration, TimeUnit unit) {
        this.amount = value;
        this.divisor = duration;
        this.unit = unit;
    }

    // Amount per second, with the divisor measured in the given unit.
    public final double perSecond() {
        // Sub-second units scale up by units per second, so 500 over 250,000,000 nanoseconds gives
        // 2000. Longer units convert the divisor to seconds, so 90 over 2 minutes gives 90 / 120 =
        // 0.75. A zero divisor yields infinity or NaN rather than an exception.
        switch (this.unit) {
            case NANOSECONDS:
                return (double) this.amount / this.divisor * TimeUnit.SECONDS.toNanos(1L);
            case MICROSECONDS:
                return (double) this.amount / this.divisor * TimeUnit.SECONDS.toMicros(1L);
            case MILLISECONDS:
                return (double) this.amount / this.divisor * TimeUnit.SECONDS.toMillis(1L);
            default:
                return (double) this.amount / this.unit.toSeconds(this.divisor);
        }
    }
}
