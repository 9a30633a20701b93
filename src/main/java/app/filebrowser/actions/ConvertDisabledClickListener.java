/*
 * Handles any button of the convert-disabled alert through one shared instance. When the tag
 * manager flag "updateAvailable" is true (false by default), it gets the updates link for this
 * dialog's origin and fires the update pending intent; otherwise the click does nothing.
 */
package app.filebrowser.actions;

import android.app.PendingIntent;
import android.content.DialogInterface;

import app.tagmanager.TagManager;
import app.updates.UpdateChecker;
import com.fenlerel.monetization.MonetizationUtils;

public final class ConvertDisabledClickListener implements DialogInterface.OnClickListener {
    public static final ConvertDisabledClickListener INSTANCE = new ConvertDisabledClickListener();

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final FileOpener.OpenListener defaultListener = FileOpener.defaultListener;
        final String updatesUrl;
        if (TagManager.getBoolean("updateAvailable", false)) {
            updatesUrl = MonetizationUtils.getUpdatesUrl(
                    MonetizationUtils.UpdatesOrigin.ConvertDisabledAlertDialog);
        } else {
            updatesUrl = null;
        }
        if (updatesUrl != null) {
            final PendingIntent pendingIntent = UpdateChecker.createUpdateIntent(updatesUrl);
            try {
                // A cancelled pending intent is ignored, leaving the click without effect.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException ex) {}
        }
    }

}
