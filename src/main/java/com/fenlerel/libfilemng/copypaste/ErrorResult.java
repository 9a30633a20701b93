package com.fenlerel.libfilemng.copypaste;

import android.content.DialogInterface;

/**
 * Response to an error, tied to the dialog button that chooses it
 */
public enum ErrorResult {
    Retry(DialogInterface.BUTTON1),
    Cancel(DialogInterface.BUTTON2),
    Skip(DialogInterface.BUTTON3);

    /**
     * DialogInterface button constant that picks this response.
     */
    public final int dialogButton;

    ErrorResult(int dialogButton) {
        this.dialogButton = dialogButton;
    }
}
