package com.fenlerel.office.jalbeVex.accounts;

import com.fenlerel.android.App;

/**
 * Shows one fixed string resource as a long toast when run.
 */
public final class ShowMessageRunnable implements Runnable {

    @Override
    public final void run() {
        App.showLongToast(2131953015);
    }
}
