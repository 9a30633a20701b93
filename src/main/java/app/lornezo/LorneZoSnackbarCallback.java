package app.lornezo;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.office.rate_dialog.CountedAction;

/**
 * A {@link Snackbar} callback which prompts the user with the rate popup, if eligible,
 * once the snackbar is shown, see {@link LorneZo.LorneZoCompanion#showIfEligible(
 * DialogDismissHandler, CountedAction)} for details.
 */
public final class LorneZoSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    public final CountedAction source;
    public final DialogDismissHandler popupHandler;

    /**
     * Both values are kept for the snackbar's lifetime and used only in onShown.
     */
    public LorneZoSnackbarCallback(CountedAction source,
                                     DialogDismissHandler popupHandler) {
        super();
        this.source = source;
        this.popupHandler = popupHandler;
    }

    /**
     * Runs every time the snackbar is shown. Eligibility is checked anew on each call, so whether
     * a popup is attached depends only on shouldShowRateDialog() at that moment.
     */
    @Override
    public final void onShown(Snackbar transientBottomBar) {
        LorneZo.Companion
                .showIfEligible(this.popupHandler, this.source);
    }


}
