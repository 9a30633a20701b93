/*
 * Adapts a Runnable to a dialog button listener, running it on every click whichever dialog or
 * button was involved.
 */
package account.ui;

import android.content.DialogInterface;

public final class RunOnClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public RunOnClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        action.run();
    }
}
