/*
 * Filters billing periods to the displayable ones by casting each object to BillingPeriod and
 * delegating to BillingPeriod.isDisplayable.
 */
package com.fenlerel.connect.common.beans;

import java.util.function.Predicate;

public final class BillingPeriodPredicate implements Predicate {
    @Override
    public boolean test(Object period) {
        return BillingPeriod.isDisplayable((BillingPeriod) period);
    }
}
