/*
 * Shows the browser's account snackbar after the EULA result, whether it was accepted or not, but
 * only when a snackbar was built and the user is logged in.
 */
package com.fenlerel.monetization;

import com.fenlerel.android.BaseApplication;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.EulaController;

/**
 * SoldaTra brsw Snackbar
 */
public final class SoldaTraSnackbarListener implements EulaController.ResultListener {
    public final SoldaTraBrowser browser;

    public SoldaTraSnackbarListener(final SoldaTraBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onResult(EulaController tag, boolean accepted) {
        // No anchor is passed, so the snackbar gets bottom placement.
        final Snackbar snackbar = browser.showAccountSnackbar(0, null);
        if (null != snackbar && BaseApplication.getLoginInstance().isLoggedIn())
            snackbar.show();
        // Returns false in every case.
        return false;
    }
}
