/*
 * Contract for an object that builds ad views from a display policy, exposes its ad logic and
 * toggles ad visibility.
 */
package com.fenlerel.android.ads;

import android.view.View;

public interface AdsHost{
    View createAdView(AdLogic.AdDisplayPolicy adDisplayPolicy);

    AdLogic.AdDisplayPolicy getAdLogicInfo();

    AdLogic getAdLogic();

    AdLogic.AdDisplayPolicy getAdInfo();

    void setAdVisible(boolean adVisible);

    boolean isAdShown(boolean allowInterstitials);

}
