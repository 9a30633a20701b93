/*
 * Single-method callback for signalling that some work is done.
 */
package app.analytics;

public interface OnDoneCallback
{
    void onDone();
}
