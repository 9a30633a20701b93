/*
 * Popup wrapper that, when shown, counts a rate-dialog show and displays a RateIntroDialog
 * fragment carrying the source action; dismiss removes that fragment by its tag and notifies the
 * registered listener.
 */
package app.lornezo;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.libfilemng.ShowableDialog;
import com.fenlerel.office.rate_dialog.CountedAction;
import com.fenlerel.office.rate_popup.dialogs.RateIntroDialog;

import app.accounts.RateDialogManager;

/**
 * The pre-rate popup.
 * For simple flow refer to {@linkplain LorneZo} and {@linkplain RateDialogManager}
 */
public final class RateIntroPopup implements ShowableDialog {
    public static final RateIntroPopupCompanion Companion = new RateIntroPopupCompanion();
    public static final class RateIntroPopupCompanion {

        /**
         * Dismisses whatever DialogFragment sits under the shared tag, allowing state loss; does
         * nothing when none is found.
         */
        public final void dismissExisting(FragmentManager fragmentManager) {
            Fragment prev = fragmentManager.findFragmentByTag("RATE_POPUP_FRAGMENT_TRANSACTION_TAG");
            DialogFragment prevDialog = prev instanceof DialogFragment ? (DialogFragment)prev : null;
            if (prevDialog != null) { prevDialog.dismissAllowingStateLoss(); }
        }
    }

    public final CountedAction source;

    public FragmentManager fragmentManager;

    public ShowableDialog.DialogDismissListener closeListener;

    @Override
    public final void show(Activity fb) {
        RateDialogManager.incrementShowsCounter();
        FragmentManager supportFragmentManager = ((FragmentActivity)fb).getSupportFragmentManager();
        this.fragmentManager = supportFragmentManager;
        RateIntroDialog introDialog = new RateIntroDialog();
        Bundle bundle = new Bundle();
        // Fragment arguments survive recreation, so the source travels in the bundle rather than
        // through a constructor.
        bundle.putSerializable("SOURCE_KEY", this.source);
        introDialog.setArguments(bundle);
        introDialog.show(this.fragmentManager, "RATE_POPUP_FRAGMENT_TRANSACTION_TAG");
    }

    @Override
    public final void dismiss() {
        // Requires a prior show, which sets fragmentManager, and a setDismissListener call, since
        // closeListener is called unconditionally with false.
        Companion.dismissExisting(this.fragmentManager);
        this.closeListener.onDialogDismissed(this, false);
    }

    @Override
    public final void setDismissListener(ShowableDialog.DialogDismissListener l) {
        this.closeListener = l;
    }

    public RateIntroPopup(CountedAction source) {
        this.source = source;
    }
}
