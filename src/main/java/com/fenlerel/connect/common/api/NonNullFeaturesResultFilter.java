package com.fenlerel.connect.common.api;

import java.util.Objects;
import java.util.function.Predicate;

public final class NonNullFeaturesResultFilter implements Predicate {
    /**
     * Null yields false. A non-null object of another type throws ClassCastException.
     */
    @Override
    public final boolean test(Object param1Object) {
        return Objects.nonNull((Payments.FeaturesResult) param1Object);
    }
}
