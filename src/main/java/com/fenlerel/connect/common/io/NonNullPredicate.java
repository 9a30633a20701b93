/*
 * A singleton String predicate that accepts any non-null value, including the empty string.
 */
package com.fenlerel.connect.common.io;

import java.util.Objects;
import java.util.function.Predicate;

final class NonNullPredicate implements Predicate<String> {

    static final NonNullPredicate INSTANCE = new NonNullPredicate();

    private NonNullPredicate() {}

    @Override
    public boolean test(String x) {
        return Objects.nonNull(x);
    }
}
