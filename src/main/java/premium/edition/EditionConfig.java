package premium.edition;

/**
 * Per-build edition settings and lifecycle hooks. Store URL getters may return an empty string,
 * and the group URL may be null, depending on the edition.
 */
public interface EditionConfig {
    String getChannel();

    boolean isChannelDisabled();

    boolean isInstalledFromSamsungStore();

    boolean isForcedPremium();

    /**
     * Whether the edition itself carries a licence (a paid partner edition): then premium comes
     * with the package.
     */
    boolean isLicenseValid();

    /**
     * Whether the premium of the edition's licence is limited to its trial period.
     */
    boolean isPremiumBlocked();

    int getEditionType();

    int getTrialPeriod();

    boolean isTrialVersion();

    String getOfficeStoreUrl();

    String getSoldatraStoreUrl();

    String getAquaMailStoreUrl();

    String getUbReaderStoreUrl();

    String getMobiscannerStoreUrl();

    void onStartup();

    void resetCachedState();

    void refreshStatus();

    String getPremiumFeatures();

    String getFacebookGroupUrl();

    void onAccountChanged();

    void onSignedIn();

    void onSignedOut();

    void onSubscriptionChanged();

    void onLicenseChecked();

    void onTrialStarted();

    void onLicenseExpired();

    void onUpgradeStarted();

    void onUpgradeFinished();

    void onPurchaseStarted();

    void onConfigRefreshed();

    String getOverlayName();

    void onForegrounded();

    void onBackgrounded();

    void onAppResumed();

    void onShutdown();

    void onNotificationShown();

    void onNotificationDismissed();

    String getChannelId();
}
