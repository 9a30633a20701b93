/*
 * Refreshes the owner's popups, then derives a promotion name and a last path segment from the
 * link and hands them, with the intent, to owner.handleIntent. When an explicit uri is given, it
 * takes priority over the intent's data.
 */
package app.filebrowser.actions;

import com.fenlerel.libfilemng.FileBrowserActivity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.premium.promo.NoOpGoPremiumPromotion;
import com.fenlerel.android.ui.Debug;


public final class DeepLinkTask implements Runnable {
    public final FileBrowserActivity owner;
    public final Intent intent;
    public final boolean flag;
    public final Uri uri;

    public DeepLinkTask(FileBrowserActivity owner2, Intent intent2, boolean chatFlag, Uri uri2) {
        super();
        this.owner = owner2;
        this.intent = intent2;
        this.flag = chatFlag;
        this.uri = uri2;
    }

    @Override
    public final void run() {
        Uri data;
        String promo;
        String lastPathSegment;
        this.owner.updatePopups(false, NoOpGoPremiumPromotion.isScreenLink(this.intent) || this.flag);

        // For example, with uri null the intent's data is read for promotion_name, and
        // lastPathSegment stays empty.
        if(this.uri == null) {
            data = this.intent.getData();
        } else {
            data = this.uri;
        }

        promo = null;
        if(data != null) {
            // A parsing failure is reported and leaves promo null instead of stopping the
            // hand-off.
            try {
                promo = data.getQueryParameter("promotion_name");
            } catch (Throwable t) {
                Debug.reportAssertCause(t);
            }
        }

        if(this.uri != null) {
            try {
                lastPathSegment = this.uri.getLastPathSegment();
            } catch(Throwable t) {
                Debug.assertCause(t);
                lastPathSegment = "";
            }
        } else {
            lastPathSegment = "";
        }

        // fall back to the link's own promotion name
        if(TextUtils.isEmpty(promo) && this.uri != null) {
            try {
                promo = this.uri.getQueryParameter("promotion_name");
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
        }

        // This runs whichever lookups failed, so promo may be null and lastPathSegment may be
        // empty.
        this.owner.handleIntent(this.intent, promo, this.flag, lastPathSegment, this.uri);
    }
}
