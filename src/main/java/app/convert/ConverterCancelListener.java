/*
 * Dialog listener whose behaviour is picked by kind. Kind 0 treats the target as a
 * ConverterActivity, and only the positive button starts an update for it. Kind 1 and every other
 * kind treat the target as an optional Runnable and run it if present.
 */
package app.convert;

import android.content.DialogInterface;

import app.privovia.DeferredAction;
import com.fenlerel.fc_common.converter.ConverterActivity;

import update.UpdateHelper;

public final class ConverterCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface di, int i) {
        switch (this.kind) {
            case 0:
                ConverterActivity self = (ConverterActivity) this.target;
                // Cleared before the button check, so either button ends the pending permission
                // state.
                self.storagePermissionPending = false;
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    UpdateHelper.update(self, new DeferredAction(self, 2));
                }
                break;
            // No body, so it falls through to default.
            case 1:

            default: {
                Runnable runnable = (Runnable) this.target;

                if (runnable != null) {
                    runnable.run();
                }

            }

        }
    }

    public ConverterCancelListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Cancelling the dialog (back key, outside tap) runs the target like the cancel button.
     */
    @Override
    public final void onCancel(DialogInterface di) {
        onClick(di, DialogInterface.BUTTON_NEGATIVE);
    }
}
