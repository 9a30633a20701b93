/*
 * Hosts a fallback banner for when no ad is shown, and fills itself only after the tag manager is
 * ready. The constructor reads two layout ids from styled attributes and hands them to an
 * AdInflateRunnable queued through TagManager.runWhenReady. That runnable calls decomposeFailbacks
 * to get the configured candidates, stores its pick in failbackType, and inflates either the
 * primary layout, whose titles are filled by setWindowsBanner, or the fallback layout.
 */
package com.fenlerel.android.ads;

import com.fenlerel.android.BaseApplication;
import app.res.ThemeAttrs;
import app.tagmanager.TagManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.android.ui.Debug;

import java.util.ArrayList;
import java.util.List;

public class AdContainerFailbackChooser extends FrameLayout {
   /**
    * Set by AdInflateRunnable once the tag manager is ready; until then it stays empty.
    */
   public String failbackType = "";

   public AdContainerFailbackChooser(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Attribute index 1 is the primary layout and index 0 the fallback; a missing attribute
      // yields 0, which makes the runnable skip that layout.
      TypedArray attributes = context.obtainStyledAttributes(attrs, ThemeAttrs.shadowAttrs);
      int gtmLayoutId = attributes.getResourceId(1, 0);
      int continueDrawable = attributes.getResourceId(0, 0);
      attributes.recycle();
      Runnable r = new AdInflateRunnable(this, context, gtmLayoutId, this, continueDrawable);
      TagManager.runWhenReady(this.getContext(), r);
   }

   public static List decomposeFailbacks(AdContainerFailbackChooser chooser) {
      return chooser.getDecomposeNativeFailbacks();
   }

   public static void setWindowsBanner(AdContainerFailbackChooser chooser, View view) {
      chooser.setWindowsBannerContent(view);
   }

   /**
    * Reads the config value and splits it into trimmed tokens. The Windows-banner token is kept as
    * is, and every other token, unknown ones included, becomes the default entry. Duplicates are
    * kept, so repeats weight the random pick. An empty value gives an empty list.
    */
   private List<String> getDecomposeNativeFailbacks() {
      List<String> res = new ArrayList();
      String provider = "bannerNoFillContent";
      String content = TagManager.getStringOrDefault(provider, "FenlerelApps");
      if (!TextUtils.isEmpty(content)) {
         try {
            // split takes a regex, so the pipe must be escaped; a bare '|' would split between
            // every character.
            String[] parts = content.split("\\|");
            String[] items = parts;
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String str = items[i];
               String trimmed = str.trim();
               if (!"OfficeSuiteForPC".equalsIgnoreCase(trimmed)) {
                  if ("FenlerelApps".equalsIgnoreCase(trimmed)) {
                     res.add(trimmed);
                  } else {
                     res.add("FenlerelApps");
                  }
               } else {
                  res.add(trimmed);
               }
            }
         } catch (Throwable e) {
            Debug.wtf(e);
         }
      }

      return res;
   }

   private void setWindowsBannerContent(View bannerRoot) {
      String titleName = BaseApplication.get().getString(R.string.ad_title);
      TextView title = (TextView)bannerRoot.findViewById(R.id.title);
      title.setText(titleName);
      title = (TextView)bannerRoot.findViewById(R.id.titleRotated);
      title.setText(titleName);
      // A TextView only runs a marquee while it is selected.
      title.setSelected(true);
   }

   public String getFailbackType() {
      return failbackType;
   }
}
