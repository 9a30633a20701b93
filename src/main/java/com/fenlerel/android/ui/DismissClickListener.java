/*
 * Handles a click by deleting or dismissing, with the branch picked by kind: kind 0 deletes the
 * file entry shown in a properties dialog, kind 1 closes an onboarding dialog, and any other kind
 * dismisses a Snackbar target.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.view.View;

import actions.EntryDeleteHandler;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import filesource.FileEntry;
import app.files.VaultOnboardingDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                FilePropertiesDialog dialog = (FilePropertiesDialog) target;
                Activity activity = dialog.activity;
                // A host activity that handles deletion shows a confirmation first and the dialog
                // closes; otherwise the fragment deletes the entry at once, with no confirmation,
                // and the dialog stays open.
                if (activity instanceof EntryDeleteHandler) {
                    ((EntryDeleteHandler) activity).showConfirmDeleteDialog(dialog.entry);
                    dialog.dismiss();
                } else {
                    BrivaRia fragment = dialog.getBrivaRia();
                    // Without a fragment the click does nothing.
                    if (fragment != null) {
                        fragment.deleteEntries(new FileEntry[]{dialog.entry});
                    }
                }
                break;
            }
            case 1: {
                VaultOnboardingDialog dialog = (VaultOnboardingDialog) target;
                dialog.dismiss();
                break;
            }
            default:
                ((Snackbar) target).dismiss();
                break;
        }
    }
}
