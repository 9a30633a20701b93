/*
 * Lists the ad kinds, each paired with a fixed configuration variable name that getGtmVariable
 * returns; every name is adProvider followed by the kind.
 */
package com.fenlerel.android.ads;

public enum AdvertisingApi$AdType {
        BANNER("adProviderBanner"),
        NATIVE("adProviderNative"),
        INTERSTITIAL("adProviderInterstitial"),
        REWARDED("adProviderRewarded"),
        APP_OPEN_AD("adProviderAppOpenAd");

        private final String gtmVariable;

        AdvertisingApi$AdType(String gtmVariable) {
            this.gtmVariable = gtmVariable;
        }

        public String getGtmVariable() {
            return gtmVariable;
        }
    }
