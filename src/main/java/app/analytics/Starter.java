/*
 * Starts work, taking one callback for completion and one for failure.
 */
package app.analytics;

public interface Starter
{
    void start(Runnable onFinished, Runnable onError);
}
