/*
 * Features are dismissable by default, but no screen shows them.
 */
package lannovio;

public interface FeatureVisibility extends AgitationFeature {
    default boolean isDismissable() {
        return true;
    }

    default boolean shouldShow(String screenName) {
        return false;
    }
}
