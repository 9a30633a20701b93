/*
 * Implements the SerialNumberFeatures rules for this app variant: feature gating, upgrade
 * eligibility, choosing a tracking screen by tier, the edition label and tracking event names.
 * Most answers come from the LicenseManager singleton (isPremium, pricingPlan.storageTier and
 * licenseLevel) and from the TagManager integer "maximal-tier". The upgrade path runs
 * startGoPremium, then canUpgradeToPremium, then launchGoPremium on the UI thread, then
 * showGoPremium, which opens GoPremiumMD with the feature's tracking source. Many other overrides
 * return fixed constants.
 */
package com.fenlerel.registration2;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.features.FeatureFlags;
import licensing.SerialNumberFeatures;
import app.tagmanager.TagManager;

public class SerialNumber2MD implements SerialNumberFeatures
{
    /**
     * Wrapped as unmodifiable because getFamiliarPremiumFeatureNames hands out this shared
     * instance, so callers cannot change it. It holds only FEATURE_MDP_A.
     */
    private static final List<String> familiarPremiumFeatures;
    public static final String FEATURE_MDP_A = "MDP-A";

    static
    {
        List<String> l = new ArrayList<>();
        l.add(FEATURE_MDP_A);
        familiarPremiumFeatures = Collections.unmodifiableList(l);
    }

    /**
     * Check if this feature can run. Feature means -- some non free feature.
     * The basic assumption is that premium version has all features enabled.
     */
    @Override
    public boolean canRunFeature(PremiumFeatures feature)
    {
        // These two features are allowed without a license, and any other feature needs premium.
        return (feature == PremiumFeatures.HIDDEN_FILES_FOLDERS
                || feature == PremiumFeatures.FREE_FEATURE
                || LicenseManager.getInstance().isPremium());
    }

    /**
     * Maps the current storage tier and the configured maximal tier to a screen. For example,
     * storageTier 1 with maximal tier 3 gives MD_TIER_1_3. A pair with no matching screen reports
     * an assertion and falls back to a screen for the same current tier.
     */
    public static PremiumTracking.Screen getDefaultScreen()
    {
        LicenseManager lic = LicenseManager.getInstance();
        switch (lic.pricingPlan.storageTier)
        {
            case 0:
                int maximalTier = getMaximalTier();
                switch (maximalTier)
                {
                    case 2:
                        return PremiumTracking.Screen.MD_TIER_0_2;
                    case 3:
                        return PremiumTracking.Screen.MD_TIER_0_3;
                    default:
                    {
                        Debug.reportAssertWith("Tier not defined");
                        return PremiumTracking.Screen.MD_TIER_0_2;
                    }
                }

            case 1:
                maximalTier = getMaximalTier();
                switch (maximalTier)
                {
                    case 2:
                        return PremiumTracking.Screen.MD_TIER_1_2;
                    case 3:
                        return PremiumTracking.Screen.MD_TIER_1_3;
                    default:
                    {
                        Debug.reportAssertWith("Tier not defined");
                        return PremiumTracking.Screen.MD_TIER_1_2;
                    }
                }
            // Tier 2 has only a screen for maximal tier 3, so the default maximal tier of 2
            // asserts but still returns MD_TIER_2_3.
            case 2:
                maximalTier = getMaximalTier();
                switch (maximalTier)
                {
                    case 3:
                        return PremiumTracking.Screen.MD_TIER_2_3;
                    default:
                    {
                        Debug.reportAssertWith("Tier not defined");
                        return PremiumTracking.Screen.MD_TIER_2_3;
                    }
                }
            // A current tier outside 0 to 2 asserts and falls back to the tier 0 screen.
            default:
                Debug.reportAssertWith("Tier not defined");
                return PremiumTracking.Screen.MD_TIER_0_2;

        }
    }


    @Override
    public boolean canUpgradeToPremium()
    {
        // When FeatureFlags.refreshAccount() returns false, no upgrade is offered whatever the
        // tier.
        if (!FeatureFlags.refreshAccount())
            return false;

        LicenseManager features = LicenseManager.getInstance();
        // For example, storageTier 1 with maximal tier 2 gives true. storageTier 2 with the
        // default of 2 gives false, which turns startGoPremium into a no-op.
        return features.pricingPlan.storageTier < getMaxTier();
    }

    @Override
    public boolean supportIWorkFiles()
    {
        return true;
    }

    public boolean shouldShowDrawable(String[] items, int index)
    {
        return false;
    }

    @Override
    public boolean isExcludedFeature(PremiumFeatures feature)
    {
        int ordinal = feature.ordinal();
        // This compares enum ordinals, so the excluded features depend on the declaration order of
        // PremiumFeatures. Adding or reordering constants shifts which features are excluded.
        return ordinal == 9 || ordinal == 13;
    }

    @Override
    public int getMaxTier()
    {
        return getMaximalTier();
    }

    @Override
    public List<String> getFamiliarPremiumFeatureNames()
    {
        return familiarPremiumFeatures;
    }

    @Override
    public String getUtmSourceString()
    {
        return "SoldaTra";
    }

    public String getRegistrationString()
    {
        Debug.assertNow();
        LicenseManager features = LicenseManager.getInstance();
        // Holds the LicenseManager monitor while reading both isPremium and licenseLevel. The two
        // reads stay consistent only if writers lock the same object.
        synchronized (features)
        {
            if (features.isPremium())
            {
                // Also depends on declaration order: the license level with ordinal 2 selects the
                // premium plus label.
                if (features.pricingPlan.licenseLevel.ordinal() == 2)
                {
                    return BaseApplication.get().getString(R.string.fc_premium_plus_edition);
                }
                else
                {
                    return BaseApplication.get().getString(R.string.premium_edition);
                }
            }
            else
            {
                return BaseApplication.get().getString(R.string.free_edition);
            }
        }
    }

    @Override
    public int getExpiredDays()
    {
        return 0;
    }

    public void startGoPremium(@NonNull Activity activity, PremiumFeatures feature)
    {
        // Passes -1 for flags; the three-argument overload never reads flags.
        startGoPremium(activity, feature, -1);
    }

    @Override
    public void startGoPremium(@NonNull Activity activity, PremiumFeatures feature, int flags)
    {
        // Checking before posting means no UI work is scheduled when the upgrade is not allowed.
        // runOnUiThread runs the task at once if the caller is already on the UI thread.
        if (!canUpgradeToPremium())
            return;
        activity.runOnUiThread(() -> launchGoPremium(activity, feature));
    }

    public boolean premiumHasFeature(PremiumFeatures feature)
    {
        // The feature argument is ignored. The result depends only on whether MDP-A is enabled on
        // the license.
        return LicenseManager.getInstance().isFeatureEnabled(FEATURE_MDP_A);
    }

    public static void launchGoPremium(Activity activity, PremiumFeatures feature)
    {
        showGoPremium(activity, feature);
    }

    public static int getMaximalTier()
    {
        // Read on every call, with 2 as the default passed to TagManager. getDefaultScreen and
        // canUpgradeToPremium therefore see the current value.
        return TagManager.getInt("maximal-tier", 2);
    }

    /**
     * Opens the Go Premium screen for the given feature.
     */
    private static void showGoPremium(Activity activity,
                                      PremiumFeatures feature)
    {
        // Calls getTrackingSource on the feature, so the feature must not be null.
        GoPremiumMD.Companion.startScreen(activity, feature.getTrackingSource());
    }

    @NonNull
    @Override
    public PremiumTracking.ScreenVariant getDefaultGoPremiumScreenVariant()
    {
        return PremiumTracking.ScreenVariant.NA;
    }

    @Override
    public String getEventClickGoPremium()
    {
        return "go_premium_click";
    }

    public String getEventBuyPremium(GoPremiumTracking.Source source)
    {
        return "go_premium_buy";
    }

    public boolean canUpgradeToPro()
    {
        return false;
    }

    public boolean canProUpgradeToPremium()
    {
        return false;
    }

    public String getEventBuyPremiumSuccess(GoPremiumTracking.Source source)
    {
        return "go_premium_buy_success";
    }

    @Override
    public int getFinalBillingToastMessageId()
    {
        return R.string.already_premium_md_short; 
    }

    public boolean hasConvertFeatureInResult(Map.Entry<String, Payments.FeaturesResult> it)
    {
        Payments.FeaturesResult featuresResult = it.getValue();
        // Matches "yes" in any case. If the map has no MDP-A entry, get yields null and
        // equalsIgnoreCase returns false.
        return "yes".equalsIgnoreCase(featuresResult.getFeatures().get(FEATURE_MDP_A));
    }
}
