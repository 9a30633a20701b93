/*
 * Predicate that tests whether a boxed Long equals a fixed value.
 */
package triggers;

import kotlin.jvm.functions.Function1;

public final class LongEqualsPredicate implements Function1 {
    public final long value;

    public LongEqualsPredicate(long value) {
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a non-null Long, or unboxing or the cast throws.
        return Boolean.valueOf(((Long) obj).longValue() == this.value);
    }
}
