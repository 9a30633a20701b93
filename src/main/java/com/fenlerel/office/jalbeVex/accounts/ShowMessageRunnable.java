/*
 * Runnable that shows one fixed string resource as a long toast when run.
 */
package com.fenlerel.office.jalbeVex.accounts;

import com.fenlerel.android.BaseApplication;


public final class ShowMessageRunnable implements Runnable {

    @Override
    public final void run() {
        BaseApplication.showLongToast(2131953015);
    }
}
