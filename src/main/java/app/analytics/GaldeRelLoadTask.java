/*
 * Decides whether the shared app-list icons get a numbered badge. doInBackground loads the base
 * icon and reads the version from TagManager, the stored version from PrefsStore and the
 * monetization flag into fields, which onPostExecute then reads, so that order is required. When
 * the badge applies, both static icons in GaldeRelManager are replaced by layered drawables.
 */
package app.analytics;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import app.concurrent.VoidTask;
import app.messagepopup.BadgeDrawable;
import app.tagmanager.TagManager;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import app.util2.DialogUtils;
import prefs.PrefsStore;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class GaldeRelLoadTask extends VoidTask {
	public int savedVersion;
	public int currentVersion;

	public boolean monetizationEnabled;

	public final float textSize;
	public final float iconSize;

	@Override
	public void doInBackground() {
		GaldeRelManager.galdeRelIcon = DialogUtils.getDrawable(null, R.drawable.ic_our_apps);

		savedVersion = TagManager.getInt("galdeRelVersion", 0);
		currentVersion = PrefsStore.getPrefs("OUR_APPS_VERSION").getInt("OUR_APPS_VERSION", 0);

		monetizationEnabled = MonetizationUtils.enabled;
	}

	@Override
	public void onPostExecute() {
		// Badge only when the TagManager version is newer and monetization is off: saved 3 against
		// stored 2 adds it, while 2 against 2 does not.
		if(!(savedVersion > currentVersion && !monetizationEnabled)) {
			// the shared icons are only read, not replaced
			Drawable icon = GaldeRelManager.galdeRelIcon;
			ExecutorService executor = GaldeRelManager.executor;
			Drawable whiteIcon = GaldeRelManager.galdeRelWhiteIcon;
		}
		else{
			BadgeDrawable badge = new BadgeDrawable(BaseApplication.get());
			badge.paint.setTextSize(textSize);
			badge.paint.getFontMetrics();
			badge.resetBounds();
			badge.padding = iconSize;
			badge.resetBounds();
			// Locale.ENGLISH keeps the digit ASCII whatever the device language.
			badge.text = String.format(Locale.ENGLISH, "%d", 1);
			badge.resetBounds();

			// the layered icons replace the shared ones
			Drawable[] layers = {GaldeRelManager.galdeRelIcon, badge};
			// The same badge instance is layered over both icons.
			Drawable[] whiteLayers = {GaldeRelManager.galdeRelWhiteIcon, badge};
			GaldeRelManager.galdeRelIcon = new LayerDrawable(layers);
			GaldeRelManager.galdeRelWhiteIcon = new LayerDrawable(whiteLayers);
			ExecutorService executor = GaldeRelManager.executor;
		}
	}

	public GaldeRelLoadTask(float textSize, float iconSize){
		this.textSize = textSize;
		this.iconSize = iconSize;
	}
}
