/*
 * Adds a public flag that is set once the feature is dismissed.
 */
package lannovio;

public abstract class DismissTrackingFeature implements FeatureVisibility {
    public boolean dismissed;

    @Override
    public final void onDismiss() {
        this.dismissed = true;
    }
}
