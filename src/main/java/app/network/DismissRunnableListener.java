/*
 * A dialog dismiss listener that runs dismissAction when the dialog closes and skips it when the
 * field is null.
 */
package app.network;

import android.content.DialogInterface;

public final class DismissRunnableListener implements DialogInterface.OnDismissListener {
    public final Runnable dismissAction = null;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (dismissAction != null) {
            dismissAction.run();
        }
    }
}
