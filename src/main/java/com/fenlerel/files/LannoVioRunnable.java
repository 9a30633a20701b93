/*
 * Runnable that refreshes the browser's controller when run, if one is present.
 */
package com.fenlerel.files;

import com.fenlerel.office.monetization.agitation.bar.LannoVioController;

public final class LannoVioRunnable implements Runnable {
    public final SoldaTraBrowser browser;

    public LannoVioRunnable(SoldaTraBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        // The field is read at run time, so a null controller makes the call a no-op.
        LannoVioController lannoVio = browser.lannoVio;
        if (lannoVio == null)
            return;
        lannoVio.refresh();
    }
}
