/*
 * Dialog on-show callback whose behavior depends on a type code fixed by the constructor used.
 * Type 0 records a premium-hint impression through the tracking object. Type 1 styles an
 * AlertDialog's window: it resizes for the soft keyboard, paints the background with the menu
 * color resource, and fills the screen. The target is stored as Object and cast back in onShow,
 * and each constructor pairs its type code with the matching target class.
 */
package com.fenlerel.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumHintShown;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
    /**
     * 0 means a PremiumHintShown target and 1 an AlertDialog; any non-zero value takes the dialog
     * branch.
     */
    public final int type;
    public final Object target;

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        switch (type) {
            case 0: {
                PremiumHintShown premiumHintShown = (PremiumHintShown)this.target;
                premiumHintShown.track();
                return;
            }
            default: {
                final Dialog dialog = (AlertDialog)this.target;
                Window window = dialog.getWindow();
                if (window != null) {
                    // Adjust-resize shrinks the window when the keyboard opens instead of panning
                    // it.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                // Each step fetches the window again and checks it for null on its own.
                window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(dialog.getContext(), R.color.ms_menuColor)));
                }
                window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return;
            }
        }
    }
    
    public DialogShowListener(final AlertDialog target) {
        this.type = 1;
        this.target = target;
    }
    
    public DialogShowListener(final PremiumHintShown target) {
        this.type = 0;
        this.target = target;
    }
}
