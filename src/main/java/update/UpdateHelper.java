package update;

import android.app.Activity;
import android.app.PendingIntent;

import com.fenlerel.monetization.MonetizationUtils;

import app.tagmanager.TagManager;
import app.updates.UpdateChecker;

/**
 * The converter needs an app update while the remote flag "clientConvertDisabled" is on.
 */
public final class UpdateHelper {
    public static boolean isUpdateNeeded() {
        return TagManager.getBoolean("clientConvertDisabled", false);
    }

    /**
     * Opens the app's update page when the remote config offers one. When there is none, the
     * action runs instead.
     */
    public static void update(Activity activity, Runnable action) {
        String updatesUrl = null;
        if (TagManager.getBoolean("updateAvailable", false)) {
            updatesUrl = MonetizationUtils.getUpdatesUrl(MonetizationUtils.UpdatesOrigin.ConvertDisabledAlertDialog);
        }
        if (updatesUrl != null) {
            try {
                UpdateChecker.createUpdateIntent(updatesUrl).send();
            } catch (PendingIntent.CanceledException ignored) {
                // a cancelled pending intent opens nothing
            }
        } else if (action != null) {
            action.run();
        }
    }
}
