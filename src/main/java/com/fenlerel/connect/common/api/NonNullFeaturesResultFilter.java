/*
 * A Predicate over Payments.FeaturesResult that passes every non-null result, so callers can drop
 * missing results in a filter step.
 */
package com.fenlerel.connect.common.api;

import java.util.Objects;
import java.util.function.Predicate;

public final class NonNullFeaturesResultFilter implements Predicate<Payments.FeaturesResult> {
    /**
     * Null yields false.
     */
    @Override
    public final boolean test(Payments.FeaturesResult param1Object) {
        return Objects.nonNull(param1Object);
    }
}
