package accountui;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Confirmation dialogs of the account screens.
 */
public final class BaseConnectDialog {

    private BaseConnectDialog() {
    }

    /**
     * Shows a dialog with a title, a message, a positive button that runs onPositive, and a
     * negative button that only closes it. Returns the shown dialog.
     */
    public static Dialog buildDialog(Context context, int titleRes, CharSequence message, int positiveRes,
                                     @Nullable final Runnable onPositive, CharSequence negativeText) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(positiveRes, (d, which) -> {
                    if (onPositive != null) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(negativeText, null)
                .create();
        dialog.show();
        return dialog;
    }
}
