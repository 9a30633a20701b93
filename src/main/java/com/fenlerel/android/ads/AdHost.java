/*
 * Contract for an activity hosting ads, so AdManager.notifyAdHost can refresh it.
 */
package com.fenlerel.android.ads;

public interface AdHost {
   AdLogic.AdProviderResult getNativeResult();

   AdLogic.AdProviderResult getBannerResult();

   void refresh();

   AdLogic getAdLogic();

   AdLogic getFallbackAdLogic();

   boolean isAdVisible();
}
