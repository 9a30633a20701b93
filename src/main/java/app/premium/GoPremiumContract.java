/*
 * Declares the operations a premium-plans screen takes (refresh, hide, show plans on a tab, show a
 * message) and the value types passed to it. A PlanCard groups one pricing plan with its badge and
 * its purchasable options. Each option pairs the plan with one price.
 */
package app.premium;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.files.GoPremium.Badge;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.types.PricingPlan;

import java.util.Collections;
import java.util.List;

public interface GoPremiumContract {

    /**
     * An empty singleton reachable as GoPremiumContract.Companion; it holds no state.
     */
    ContractCompanion Companion = ContractCompanion.INSTANCE;

    void refresh();

    void hide();

    void showPlans(@NonNull List<PlanCard> plans, int tabIndex);

    void showMessage(@Nullable String title, @NonNull String message);

    final class ContractCompanion {
        public static final ContractCompanion INSTANCE = new ContractCompanion();
    }

    interface ActivityMessenger {
        @NonNull
        Activity getActivity();

        void showToast(@NonNull String message);
    }

    final class PlanOption
            implements
            Comparable<PlanOption> {

        public PlanOption(final @NonNull PricingPlan plan, final @NonNull InAppPurchaseApi.Price price) {
            this.plan = plan;
            this.price = price;
        }

        /**
         * Sorts by descending duration ordinal, since it subtracts this from other. With ordinals
         * 0 and 2, the call on the 0 option returns 2, so it sorts after the 2 option.
         */
        @Override
        public int compareTo(final @NonNull PlanOption other) {
            return other.price.getDuration().ordinal() - price.getDuration().ordinal();
        }

        @NonNull
        public final PricingPlan plan;
        @NonNull
        public final InAppPurchaseApi.Price price;
    }

    final class PlanCard {

        public final @NonNull
        PricingPlan pricingPlan;
        public final @NonNull
        Badge badge;
        public final @NonNull
        List<PlanOption> options;

        public PlanCard(final @NonNull PricingPlan pricingPlan, final @NonNull List<PlanOption> options, final @NonNull Badge badge) {
            this.pricingPlan = pricingPlan;
            this.badge = badge;
            // An unmodifiable view over the given list rather than a copy, so later changes made
            // by the caller still show through.
            this.options = Collections.unmodifiableList(options);
        }

        /**
         * The shorter constructors default to no options and Badge.EMPTY.
         */
        public PlanCard(final @NonNull PricingPlan pricingPlan, final @NonNull Badge badge) {
            this(pricingPlan, Collections.emptyList(), badge);
        }

        public PlanCard(final @NonNull PricingPlan pricingPlan) {
            this(pricingPlan, Badge.EMPTY);
        }
    }
}
