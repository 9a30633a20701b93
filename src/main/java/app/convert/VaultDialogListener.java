/*
 * Dialog listener with two roles chosen by kind. Kind 0 handles the update dialog from
 * ConnectivityCheckRunnable: positive starts the update with that runnable, and any other button
 * finishes the activity only when its connectivityChecked flag is set. Any other kind handles a
 * storage choice for the vault: it logs the chosen index, dismisses the dialog, switches
 * VaultUtils to internal or external storage if the choice changed, and then runs the target
 * Runnable.
 */
package app.convert;

import android.app.Activity;
import android.content.DialogInterface;

import analytics2.Analytics;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import update.UpdateHelper;

public final class VaultDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ConnectivityCheckRunnable self = (ConnectivityCheckRunnable) this.target;
                Intrinsics.checkNotNullParameter(self, "this$0");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    UpdateHelper.update(self.activity, self);
                } else if (self.connectivityChecked) {
                    Activity activity = self.activity;
                    // A failure to finish is swallowed, leaving the activity open after the dialog
                    // has closed.
                    try {
                        activity.finish();
                    } catch (Exception ex) {
                    }
                }
                break;
            default:

                Runnable runnable = (Runnable) this.target;
                boolean stopped = Vault.stopped;
                // Item 0 is internal storage; any other item selects external storage.
                boolean preferExternal = which != 0;
                Analytics.logMsEvent("vault_disambiguation", "value", which);
                dialog.dismiss();
                File file = VaultUtils.activeDir;
                // Compared and applied under the class lock, so the vault in use is switched only
                // when the choice actually changes.
                synchronized (VaultUtils.class) {
                    if (VaultUtils.preferExternal != preferExternal) {
                        VaultUtils.preferExternal = preferExternal;
                        VaultUtils.refresh();
                    }
                }
                // Runs after the vault switch, so the action sees the new preference.
                runnable.run();
        }
    }

    public VaultDialogListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
