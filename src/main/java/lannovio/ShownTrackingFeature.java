/*
 * Adds a public shown flag to the inherited dismissed flag, so a feature can record both events.
 */
package lannovio;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public abstract class ShownTrackingFeature extends DismissTrackingFeature {
    public boolean shown;

    @Override
    public final void featureShown(com.fenlerel.office.monetization.agitation.bar.LannoVioData feature) {
        // The passed feature is ignored; only this object is marked.
        this.shown = true;
    }
}
