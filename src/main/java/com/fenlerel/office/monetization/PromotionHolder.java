package com.fenlerel.office.monetization;

import androidx.annotation.Nullable;

/**
 * Something that carries a promotion: the tracking events keep it (PremiumHintShown.setPromoHolder),
 * and its discount is described by a DiscountInfo (MapPromotionHolder reads one from a string map).
 */
public interface PromotionHolder {

    /**
     * A discount offer: its texts, its prices per period and the factor each price is multiplied by.
     */
    interface DiscountInfo {
        boolean shouldDisplayUsageNotificationTextInGoPremium();

        CharSequence getMessage();

        String getTitle();

        @Nullable
        String getDiscountMonthly();

        @Nullable
        String getDiscountYearly();

        @Nullable
        String getDiscountOneTime();

        float getDiscountMonthlyFloat();

        float getDiscountYearlyFloat();

        float getDiscountOneTimeFloat();

        boolean useWithForcedInAppConfg();

        String getName();
    }
}
