/*
 * Acts once the ad container is laid out at a width other than the expected one. It unregisters
 * itself so it fires only once, clears the banner views, and then, under the container's monitor,
 * records the load time and makes sure ad logic exists. It logs a skipped banner or the failure to
 * create logic, and tracks the matching outcome.
 */
package com.fenlerel.android.ads;

import android.view.ViewTreeObserver;

import com.fenlerel.debug_logging.DebugLogger;

public final class AdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final int expectedWidth;
   public final BaseAdContainer adView;

   public AdLayoutListener(BaseAdContainer adView, int expectedWidth) {
      this.adView = adView;
      this.expectedWidth = expectedWidth;
   }

   @Override
   public final void onGlobalLayout() {
      BaseAdContainer adView = this.adView;
      // At the expected width the listener stays registered and waits for a later layout pass.
      if (adView.getWidth() != this.expectedWidth) {
         ViewTreeObserver observer = adView.getViewTreeObserver();
         observer.removeOnGlobalLayoutListener(this);
         adView.clearBannerViews();
         AdLogic.AdProviderResult res = adView.getAdProviderResult();
         synchronized(adView) {
            // When ads are force-removed, nothing is timed, logged or tracked.
            if (!adView.forceRemoveAds) {
               adView.lastLoadTime = System.currentTimeMillis();
               adView.ensureAdLogic();
               if (adView.adLogic != null) {
                  ((AdManager.DefaultAdProviderResult)res).getClass();
                  DebugLogger.log(AdManager.logTag, adView.anchoredBanner ? "Skip anchor banner" : "Skip banner");
                  adView.trackAdRequest("NO_ADS");
               } else {
                  DebugLogger.log(AdManager.logTag, "Cannot create adLogic");
                  adView.trackAdRequest("Cannot create adLogic");
               }
            }

         }
      }
   }
}
