/*
 * A mutable holder for a single long timestamp.
 */
package app.core;

public final class CaptureState {
    public long timestamp;
}
