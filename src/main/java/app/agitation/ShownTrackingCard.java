/*
 * Extends BaseAgitationCard so that featureShown, made final here, only sets the shown flag.
 */
package app.agitation;

import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

public abstract class ShownTrackingCard extends BaseAgitationCard {
    public boolean shown;

    public ShownTrackingCard() {
    }

    public final void featureShown(LannoVioData feature) {
        this.shown = true;
    }
}
