/*
 * Routes a dialog's cancel event by listenerType: type 0 hands the target and dialog to
 * WebDialog.b, and any other type runs the target as a Runnable.
 */
package com.facebook.internal;

import android.content.DialogInterface;

/**
 * Cancel listener that dispatches to the target object, selected by listener type.
 */
public final class CancelDispatcher implements DialogInterface.OnCancelListener {

    public final int listenerType;
    public final Object target;

    public CancelDispatcher(Object target, int listenerType) {
        this.listenerType = listenerType;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (this.listenerType) {
            case 0:
                // The cast fails when the dialog is cancelled, not at construction, if a type-0
                // target is not a WebDialog.
                WebDialog.b((WebDialog) target, dialog);
                break;
            default:
                Runnable cancelRunnable = (Runnable) target;
                if (cancelRunnable != null)
                    cancelRunnable.run();
                break;
        }
    }
}
