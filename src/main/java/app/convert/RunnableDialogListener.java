/*
 * Adapts an optional Runnable to a dialog click listener: any button runs it, and a null action
 * makes clicks do nothing.
 */
package app.convert;

import android.content.DialogInterface;

public final class RunnableDialogListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public RunnableDialogListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Runnable action = this.action;
        if (action != null) {
            action.run();
        }
    }
}
