package licensing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.util.List;

/**
 * The app's licensing rules: which features need premium, how far a plan can be upgraded and how
 * the go-premium screen is reached. LicenseManager.getMdpProvider hands out SerialNumber2MD.
 */
public interface SerialNumberFeatures {
    boolean canRunFeature(PremiumFeatures feature);

    boolean canUpgradeToPremium();

    boolean canProUpgradeToPremium();

    boolean supportIWorkFiles();

    boolean isExcludedFeature(PremiumFeatures feature);

    int getMaxTier();

    List<String> getFamiliarPremiumFeatureNames();

    String getUtmSourceString();

    int getExpiredDays();

    void startGoPremium(@NonNull Activity activity, PremiumFeatures feature, int flags);

    @NonNull
    PremiumTracking.ScreenVariant getDefaultGoPremiumScreenVariant();

    String getEventClickGoPremium();

    int getFinalBillingToastMessageId();
}
