package app.agitation;

import com.fenlerel.office.monetization.agitation.bar.LannoVioImpl;

/**
 * Wraps a bar so that its action can be posted as a Runnable.
 */
public final class BarActionRunnable implements Runnable {

    public final LannoVioImpl bar;

    public BarActionRunnable (LannoVioImpl bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.runBarAction();
    }

}
