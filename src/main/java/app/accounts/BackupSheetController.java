/*
 * Shows a DialogFragment under a fixed tag and reports its end to a single ShowableDialog dismiss
 * listener. show first checks the activity. If the activity is destroyed or finishing, or any step
 * throws, the listener is told at once. Otherwise the controller registers itself for fragment
 * lifecycle callbacks. When the shown fragment's view is destroyed, it notifies the listener,
 * clears it and unregisters. setDismissListener has to be called before show for early failures to
 * reach anyone.
 */
package app.accounts;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.libfilemng.ShowableDialog;
import kotlin.jvm.internal.Intrinsics;

public final class BackupSheetController extends FragmentManager.FragmentLifecycleCallbacks implements ShowableDialog {

    public final String tag;
    public final DialogFragment dialog;
    public FragmentManager fragmentManager;
    public ShowableDialog.DialogDismissListener listener;

    public BackupSheetController(@NonNull DialogFragment dialog) {
        this.dialog = dialog;
        tag = "Backup_bottomsheet";
    }

    @Override
    public void show(@NonNull Activity fb) {
        try {
            if (fb.isDestroyed() || fb.isFinishing()) {
                if (listener != null) {
                    listener.onDialogDismissed(this, false);
                }
                return;
            }
            // The cast assumes a FragmentActivity. If the activity is not one, the
            // ClassCastException lands in the outer catch and is reported as a dismissal.
            fragmentManager = ((FragmentActivity) fb).getSupportFragmentManager();
            dialog.show(fragmentManager, tag);
            try {
                // Runs the show transaction now, so the fragment is added before callbacks are
                // registered. A failure here is ignored, and the dialog is still tracked.
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException ignore) {
            }
            // Track the dialog's view to report its dismissal
            fragmentManager.registerFragmentLifecycleCallbacks(this, false);
        } catch (Exception ignore) {
            if (listener != null) {
                listener.onDialogDismissed(this, false);
            }
        }
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (Intrinsics.areEqual(f, dialog)) {
            if (listener != null) {
                listener.onDialogDismissed(this, false);
            }
            // Cleared after notifying, so a later show reports nothing unless setDismissListener
            // is called again.
            listener = null;
            if (fragmentManager != null) {
                fragmentManager.unregisterFragmentLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void setDismissListener(@NonNull ShowableDialog.DialogDismissListener l) {
        listener = l;
    }

    @Override
    public void dismiss() {
        dialog.dismissAllowingStateLoss();
    }
}
