/*
 * Holds a value that may be absent, stored as null. of turns null into an empty instance, the
 * one-argument constructor throws NullPointerException on null, and get throws
 * NoSuchElementException when empty.
 */
package metrics;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Optional<T> {
    public final T value;

    public static <T> Optional<T> of(T value) {
        return value == null ? new Optional<>() : new Optional<>(value);
    }

    public final T get() {
        T t = this.value;
        if (t == null) {
            throw new NoSuchElementException("No value present");
        } else {
            return t;
        }
    }

    public Optional() {
        this.value = null;
    }

    public Optional(T value) {
        Objects.requireNonNull(value, "value for optional is empty.");
        this.value = value;
    }

    public final boolean isPresent() {
        return value != null;
    }
}
