/*
 * Adapts a LannoVio to Runnable, so each run() calls the bar's runBarAction().
 */
package app.agitation;

import com.fenlerel.office.monetization.agitation.bar.LannoVio;

public final class BarActionRunnable implements Runnable {

    public final LannoVio bar;

    public BarActionRunnable (LannoVio bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.runBarAction();
    }

}
