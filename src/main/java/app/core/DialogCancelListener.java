/*
 * Turns the cancellation of a dialog built from a DialogConfig into a negative-button click on
 * that config's listener.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final PermissionRequester.DialogConfig config;
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (config.listener != null) {
            // -2 is DialogInterface.BUTTON_NEGATIVE, so cancelling acts like the negative button;
            // with no listener, cancelling does nothing.
            config.listener.onClick(dialogInterface, -2);
        }
    }
    public DialogCancelListener(PermissionRequester.DialogConfig dialogConfig) {
        this.config = dialogConfig;
    }
}
