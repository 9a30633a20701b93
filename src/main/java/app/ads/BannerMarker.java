/*
 * Declares an empty marker interface with no methods for banner types.
 */
package app.ads;

public interface BannerMarker {
}
