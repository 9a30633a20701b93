/*
 * Empty marker type; FeatureFlags casts its host to OverlayController.
 */
package app.features;

public interface FeatureHost {
}
