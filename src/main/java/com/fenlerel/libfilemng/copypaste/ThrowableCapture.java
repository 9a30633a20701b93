/*
 * Records the last error passed to onError in slot 0 of the caller's array, for reading after the
 * call.
 */
package com.fenlerel.libfilemng.copypaste;

import app.filemanager.ErrorCallback;

public final class ThrowableCapture implements ErrorCallback
{
    public final Throwable[] errors;

    public ThrowableCapture(Throwable[] errors)
    {
        this.errors = errors;
    }

    @Override
    public final void onError(Throwable ex)
    {
        errors[0] = ex;
    }
}
