// Stand-in for the listener type of Xiaomi's GetApps install-referrer library (com.miui.referrer:homereferrer),
// which no registry here serves. The AppsFlyer SDK holds a class that implements it and is loaded on
// AppsFlyer's init; AppsFlyer looks the referrer client up by name first and, as it is absent, skips it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
