/*
 * Supplies default card behavior for subclasses: the title is the message, refreshFromUI delegates
 * to refresh, canShow is fixed at true, and onDismiss only sets the dismissed flag.
 */
package app.agitation;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

public abstract class BaseAgitationCard implements LannoVioFeature {
    public boolean dismissed;

    public BaseAgitationCard() {
    }

    public boolean useMessageForTitle() {
        return true;
    }

    public void featureShown(LannoVioData feature) {
    }

    public void refreshFromUI() {
        this.refresh();
    }

    public final boolean canShow() {
        return true;
    }

    public CharSequence getTitle() {
        return this.getMessage();
    }

    public final void onDismiss() {
        this.dismissed = true;
    }
}
