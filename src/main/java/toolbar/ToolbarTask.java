/*
 * Runnable that dispatches on mode. Mode 0 refreshes the toolbar menu using the flag. Any other
 * mode reports registration status for a dialog, then either closes the dialog or enables its
 * button. The target must match the type that mode expects, or the cast throws ClassCastException.
 */
package toolbar;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.qualabex.PopupMenuMSTwoRowsToolbar;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import java.util.Objects;

import registration.RegistrationDialog;

public final class ToolbarTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    @Override
    public void run() {
        switch (mode) {
            case 0:
                final PopupMenuMSTwoRowsToolbar toolbar = (PopupMenuMSTwoRowsToolbar) target;
                final boolean flag = this.flag;
                toolbar.updateMenu(flag);
                break;
            default:
                final RegistrationDialog dialog = (RegistrationDialog) target;
                final boolean enabled = this.flag;
                Objects.requireNonNull(dialog);
                int msgId;
                // The already-registered message needs both premium status and the pro license
                // level; any other case shows the trial text.
                if (!LicenseManager.getInstance().isPremium() || !LicenseLevel.pro.equals(LicenseManager.getInstance().pricingPlan.licenseLevel)) {
                    msgId = R.string.welcome_trial_head_2;
                } else {
                    msgId = R.string.already_registered;
                }

                // No toast is shown during trial2 or when toasts are suppressed.
                if (!VersionCompatibilityUtils.isToastSuppressed() && !LicenseManager.getInstance().isTrial2()) {
                    Toast.makeText(BaseApplication.get(), msgId, Toast.LENGTH_LONG).show();
                }

                // Outside trial2 the dialog always closes; during trial2 it stays open and enables
                // its button only when the flag is true.
                if (!LicenseManager.getInstance().isTrial2()) {
                    dialog.dismiss();
                } else if (enabled) {
                    dialog.setButtonEnabled(dialog.button, true);
                }
                break;
        }
    }

    /**
     * The argument order differs from the field order: target, then flag, then mode.
     */
    public ToolbarTask(Object target, boolean refresh, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = refresh;
    }
}
