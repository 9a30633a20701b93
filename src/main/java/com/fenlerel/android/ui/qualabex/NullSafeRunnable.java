/*
 * Wraps an optional Runnable so callers can run it without a null check; run does nothing when the
 * delegate is null.
 */
package com.fenlerel.android.ui.qualabex;

public final class NullSafeRunnable implements Runnable
{
    public final Runnable delegate;

    public NullSafeRunnable(Runnable delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void run()
    {
        if (delegate != null)
            delegate.run();
    }
}
