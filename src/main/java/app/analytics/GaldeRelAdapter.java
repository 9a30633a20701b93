/*
 * Shows a list of GaldeRelItem entries as promo cards in a RecyclerView, each with an image,
 * title, description and a Get or Open label. onCreateViewHolder inflates a card and also fills
 * the shared placeholder and padding fields that every later onBindViewHolder reads. Binding
 * spaces the list with 15dp above the first card, 15dp below the last and 8dp between cards, and
 * starts an image load behind a placeholder. A tap on the card goes to the view holder, which
 * launches the app, opens one hard-coded package's search activity or opens the store link, and
 * may send an analytics event.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.connect.BitmapLoader;
import app.connect.WrapperDrawable;
import app.util.ActivityHelper;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.GaldeRelItem;

import java.util.List;

public final class GaldeRelAdapter extends RecyclerView.Adapter {
   /**
    * Set on each onCreateViewHolder and shown in every icon until BitmapLoader delivers the real
    * image.
    */
   public Drawable placeholder;
   /**
    * 8dp in pixels, used as bottom padding on every card except the last; for example 16 px at a
    * density of 2.0.
    */
   public int padding;
   public List<GaldeRelItem> apps;


   public GaldeRelAdapter(List<GaldeRelItem> apps) {
      this.apps = apps;
   }

   @Override
   public int getItemCount() {
      if (apps == null)
         return 0;
      return apps == null ? 0 : apps.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OurAppViewHolder appHolder = (OurAppViewHolder) holder;
    	appHolder.app = apps.get(position);

      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appHolder.itemView.getLayoutParams();
      // 15dp rounded to whole pixels for the outer margins; with a density of 3.0 this is 45 px.
      int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
          BaseApplication.get().getResources().getDisplayMetrics()));

      // Both margins start at zero on every bind, since a recycled holder still carries the
      // margins of its previous position.
      int marginTop = 0;
      int marginBottom = 0;
      if(position == 0){
         marginTop = margin;
      }
      // With one item, position 0 is both first and last, so it gets both margins.
      if(position == getItemCount() - 1){
         marginBottom = margin;
      }

      if (params != null) {
         params.setMargins(0, marginTop, 0, marginBottom);
      }
      appHolder.itemView.requestLayout();

      int distance = 0;
      if(position != getItemCount() - 1){
         distance = padding;
      }
      appHolder.itemView.setPadding(0, 0, 0, distance);

      ImageView icon = appHolder.itemView.findViewById(R.id.app_promo_image);
      // A fresh wrapper shows the placeholder at once; the callback gets the wrapper, the view and
      // the holder for when the bitmap arrives.
      WrapperDrawable wrapperDrawable = new WrapperDrawable(placeholder);
      icon.setImageDrawable(wrapperDrawable);
      ImageViewBitmapCallback imageViewCallback = new ImageViewBitmapCallback(wrapperDrawable, icon, appHolder);
      BitmapLoader.loadBitmap(appHolder.app.getImageSrc(), imageViewCallback);

      TextView title = appHolder.itemView.findViewById(R.id.app_promo_title);
      title.setText(appHolder.app.getTitle());

      TextView description = appHolder.itemView.findViewById(R.id.app_promo_body);
      description.setText(appHolder.app.getDescription());

      TextView actionButton = appHolder.itemView.findViewById(R.id.app_promo_action);
      // Get when the item has no package name or the package is not installed, otherwise Open; the
      // same install check chooses the first branch of onClick.
      if(appHolder.app.getPackageName() == null || appHolder.app.getPackageName().isEmpty() || !DialogUtils.isPackageInstalled(appHolder.app.getPackageName()))
         actionButton.setText(BaseApplication.get().getString(R.string.get));
      else
         actionButton.setText(BaseApplication.get().getString(R.string.open));
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_promo_card, parent, false);
      OurAppViewHolder appHolder = new OurAppViewHolder(root);
      View cardView = appHolder.itemView.findViewById(R.id.card_view);
      // The holder itself is the click listener, so onClick reads whichever item was last bound to
      // it.
      cardView.setOnClickListener(appHolder);
      padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
          BaseApplication.get().getResources().getDisplayMetrics()));

      placeholder = DialogUtils.getDrawable(null, R.drawable.ic_app_placeholder);
      return appHolder;
   }

    public static final class OurAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public GaldeRelItem app;
      public View itemView;

        public OurAppViewHolder(View root) {
            super(root);
            itemView = root;
        }

        @Override
      public void onClick(View v) {
			// Stays null when tracking is off, so nothing is sent.
			AnalyticsEvent e = null;
			if(DialogUtils.isPackageInstalled(app.getPackageName())){
				AppUtils.launchPackage(app.getPackageName());
				if(GaldeRelManager.isTrackingEnabled()){
					e = Analytics.createEvent("our_apps_open_button_pressed");
					e.putParam("app_name", app.getTitle());
				}
			}
			else if(DialogUtils.hasPackage("com.fenlerel.msdict.embedded.wireless.oxford.dictionaryofenglish.office", -1) && "com.fenlerel.msdict.embedded.wireless.oxford.dictionaryofenglish.office".equalsIgnoreCase(app.getPackageName())){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("com.fenlerel.msdict.intent.action.DICTIONARY_SEARCH");
				intent.setComponent(new ComponentName(app.getPackageName(), "com.fenlerel.msdict.viewer.ArticleActivity"));
				ActivityHelper.startContextSafe(BaseApplication.get(), intent);

				if(GaldeRelManager.isTrackingEnabled()){
					e = Analytics.createEvent("our_apps_open_button_pressed");
					e.putParam("app_name", app.getTitle());
				}
			}
			else {
				Intent intent = AppUtils.createViewIntent(Uri.parse(app.getMarketURL()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityHelper.startContextSafe(BaseApplication.get(), intent);

				if(GaldeRelManager.isTrackingEnabled()){
					e = Analytics.createEvent("our_apps_get_button_pressed");
					e.putParam("app_name", app.getTitle());
				}
			}
			if(e != null){
				e.sendMsEvent();
			}
      }
    }
}
