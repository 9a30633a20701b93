/*
 * Pairs each of the three conflict choices with the deduplication strategy sent to the file
 * service and with the dialog button that picks it: skip is negative, overwrite is positive and
 * duplicate is neutral.
 */
package com.fenlerel.libfilemng.copypaste;

import android.content.DialogInterface;

import com.fenlerel.connect.common.api.Files;

enum OverwriteType {
    Skip(Files.DeduplicateStrategy.fail, DialogInterface.BUTTON_NEGATIVE),
    Overwrite(Files.DeduplicateStrategy.override, DialogInterface.BUTTON_POSITIVE),
    Duplicate(Files.DeduplicateStrategy.duplicate, DialogInterface.BUTTON_NEUTRAL);

    public final Files.DeduplicateStrategy msStrategy;
    public final int dialogButton;

    OverwriteType(Files.DeduplicateStrategy msStrategy, int dialogButton) {
        this.msStrategy = msStrategy;
        this.dialogButton = dialogButton;
    }
}
