/*
 * Runs on the tag-manager ready callback. It picks one failback type from the chooser's candidate
 * list and inflates a single layout into the container, attached. The primary layout is used only
 * for the Windows-banner type with the monetization flag on; any other case uses the fallback
 * layout when one is set.
 */
package com.fenlerel.android.ads;

import android.content.Context;
import android.view.LayoutInflater;

import com.fenlerel.monetization.MonetizationUtils;

import java.util.List;
import java.util.Random;

public final class AdInflateRunnable implements Runnable {
   public final AdContainerFailbackChooser chooser;
   public final int fallbackLayoutRes;
   public final Context context;
   public final int layoutRes;
   /**
    * The constructor shown is always given the same view for both this field and chooser.
    */
   public final AdContainerFailbackChooser container;

   public AdInflateRunnable(AdContainerFailbackChooser container, Context context, int layoutRes, AdContainerFailbackChooser container_, int fallbackLayoutRes) {
      this.chooser = container;
      this.context = context;
      this.layoutRes = layoutRes;
      this.container = container_;
      this.fallbackLayoutRes = fallbackLayoutRes;
   }

   @Override
   public final void run() {
      LayoutInflater inflater = LayoutInflater.from(this.context);

      List res = AdContainerFailbackChooser.decomposeFailbacks(this.chooser);
      if (res != null) {
         int size = res.size();
         if (size > 1) {
            // Uniform pick, so with candidates [Windows entry, default, default] the default wins
            // two times in three.
            int index = (new Random()).nextInt(size);
            this.chooser.failbackType = (String)res.get(index);
         } else if (size == 1) {
            this.chooser.failbackType = (String)res.get(0);
         } else if (size == 0) {
            this.chooser.failbackType = "FenlerelApps";
         }
      }

      // All four conditions must hold. If the monetization flag is off, the Windows type drops to
      // the last branch and still gets the fallback layout.
      if (this.layoutRes != 0 && this.chooser.getFailbackType() != null && "OfficeSuiteForPC".equals(this.chooser.getFailbackType()) && MonetizationUtils.isEnabled("OfficeSuiteForPCAdFiller", "windows", null, "1m", null)) {
         // With attachToRoot true, inflate returns the container itself, so the title lookups
         // search the whole container.
         AdContainerFailbackChooser.setWindowsBanner(this.chooser, inflater.inflate(this.layoutRes, this.container, true));
         String DBG_TAG = AdManager.logTag;
      } else if (this.fallbackLayoutRes != 0 && this.chooser.getFailbackType() != null && "FenlerelApps".equals(this.chooser.getFailbackType())) {
         // fallback to choose FenlerelApps banner
         inflater.inflate(this.fallbackLayoutRes, this.container, true);
         String DBG_TAG = AdManager.logTag;
      } else if (this.fallbackLayoutRes != 0) {
         // fallback to FenlerelApps banner
         inflater.inflate(this.fallbackLayoutRes, this.container, true);
         String DBG_TAG = AdManager.logTag;
      }
   }
}
