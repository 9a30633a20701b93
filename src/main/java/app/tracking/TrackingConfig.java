/*
 * Declares a runtime validity check and a tracking ID getter for implementers.
 */
package app.tracking;

public interface TrackingConfig {

    boolean isValidInRuntime();
    String getTrackingID();

}
