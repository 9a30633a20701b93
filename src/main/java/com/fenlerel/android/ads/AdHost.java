package com.fenlerel.android.ads;

/**
 * Implemented by activities; AdManager.notifyAdHost calls refresh() on them.
 */
public interface AdHost {
   AdLogic.AdBannerResult getNativeResult();

   AdLogic.AdBannerResult getBannerResult();

   void refresh();

   AdLogic getAdLogic();

   AdLogic getFallbackAdLogic();

   boolean isAdVisible();
}
