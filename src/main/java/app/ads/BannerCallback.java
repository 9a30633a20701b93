/*
 * Declares a single no-argument callback, onAction, for banner code to call.
 */
package app.ads;

public interface BannerCallback {
    void onAction();
}
