/*
 * Empty marker interface with no methods to implement.
 */
package app.analytics;

public interface Marker
{
}
