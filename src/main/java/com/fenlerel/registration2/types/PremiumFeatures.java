package com.fenlerel.registration2.types;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.SerialNumber2MD;

/**
 * The features that premium unlocks. Whether one can run with the current licence is decided by
 * the app's licensing rules (LicenseManager.getMdpProvider, SerialNumber2MD); a feature that
 * can't run offers the go-premium screen.
 */
public enum PremiumFeatures {
    DEFAULT(PremiumTracking.Source.UNKNOWN),
    FREE_FEATURE(PremiumTracking.Source.UNKNOWN),
    HIDDEN_FILES_FOLDERS(PremiumTracking.Source.FEATURE_HIDDEN_FILES_AND_FOLDERS),
    BOOKMARKS(PremiumTracking.Source.FEATURE_BOOKMARKS),
    VAULT(PremiumTracking.Source.FEATURE_VAULT),
    VAULT_MOVE_FILES(PremiumTracking.Source.FEATURE_VAULT),
    VAULT_MOVE_FOLDERS(PremiumTracking.Source.FEATURE_VAULT),
    VAULT_MOVE_TO_FOLDER_IN_VAULT(PremiumTracking.Source.FEATURE_VAULT),
    CONVERT(PremiumTracking.Source.FEATURE_CONVERT_FILES),
    MSAL_GRAPH_FILES(PremiumTracking.Source.FEATURE_ONEDRIVE_FOR_BUSINESS),
    CONVERT_FILES(PremiumTracking.Source.FEATURE_CONVERT_FILES),
    FILE_CONVERSION(PremiumTracking.Source.FEATURE_CONVERT_FILES),
    AUTO_CONVERT(PremiumTracking.Source.CONVERT_FILES_AUTO);

    private final PremiumTracking.Source source;

    PremiumFeatures(PremiumTracking.Source source) {
        this.source = source;
    }

    /**
     * Whether the feature can run with the current licence.
     */
    public final boolean isAvailable() {
        return LicenseManager.getInstance().getMdpProvider().canRunFeature(this);
    }

    /**
     * Whether this app has the feature at all.
     */
    public final boolean isEnabled() {
        return !LicenseManager.getInstance().getMdpProvider().isExcludedFeature(this);
    }

    /**
     * The tracking of a go-premium screen opened for this feature.
     */
    @NonNull
    public final PremiumScreenShown getTrackingSource() {
        PremiumScreenShown shown = new PremiumScreenShown();
        shown.setSource(source);
        shown.setScreen(SerialNumber2MD.getDefaultScreen());
        return shown;
    }

    /**
     * True when the feature can run; otherwise the go-premium screen is offered and false returned.
     */
    public static boolean checkFeature(@NonNull Activity activity, @NonNull PremiumFeatures feature) {
        if (feature.isAvailable()) {
            return true;
        }
        LicenseManager.getInstance().getMdpProvider().startGoPremium(activity, feature, -1);
        return false;
    }
}
