/*
 * When deferred app-link data is fetched, this refreshes the activity's popups and passes whether
 * its current intent is a screen link. The constructor leaves activity null, so it must be
 * assigned before the callback fires.
 */
package app.filebrowser.actions;

import app.premium.promo.NoOpGoPremiumPromotion;
import com.facebook.applinks.AppLinkData;
import com.fenlerel.libfilemng.FileBrowserActivity;

public final class DeepLinkCompletion implements AppLinkData.CompletionHandler {
    public FileBrowserActivity activity;

    public DeepLinkCompletion() {
        super();
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        this.activity.updatePopups(false, NoOpGoPremiumPromotion.isScreenLink(this.activity.getIntent()));
    }
}
