package app.lornezo;

import app.accounts.RateDialogManager;

import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.office.rate_dialog.CountedAction;

public final class LorneZo extends RateDialogManager {
    public static final LorneZoCompanion Companion = new LorneZoCompanion();
    public static final class LorneZoCompanion {

        /**
         * Hands a {@link RateIntroPopup} to the popup handler,
         * but only if {@link RateDialogManager#shouldShowRateDialog()} allows it.
         */
        public final void showIfEligible(DialogDismissHandler popupHandler,
                                         CountedAction source) {

            // When not eligible nothing is attached, so RateIntroPopup.show() never runs and the
            // shows counter is not incremented.
            if (!shouldShowRateDialog()) { return; }
            popupHandler.attachDialog(new RateIntroPopup(source));
        }
    }

}
