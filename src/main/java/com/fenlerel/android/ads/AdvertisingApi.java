package com.fenlerel.android.ads;

/**
 * The ad kinds that the remote config names a provider for (see FeatureFlags.getAdProviderFor).
 */
public final class AdvertisingApi {

    public enum AdType {
        /**
         * Each string is what getGtmVariable returns, so changing one changes the key callers
         * receive.
         */
        BANNER("adProviderBanner"),
        NATIVE("adProviderNative"),
        INTERSTITIAL("adProviderInterstitial"),
        REWARDED("adProviderRewarded"),
        APP_OPEN_AD("adProviderAppOpenAd");

        private final String gtmVariable;

        AdType(String gtmVariable) {
            this.gtmVariable = gtmVariable;
        }

        public String getGtmVariable() {
            return gtmVariable;
        }
    }
}
