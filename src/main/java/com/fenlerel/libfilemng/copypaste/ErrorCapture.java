/*
 * Stores each reported error in slot zero of a caller-supplied array, which the caller reads
 * afterward.
 */
package com.fenlerel.libfilemng.copypaste;

import com.fenlerel.libfilemng.util.IErrorHandler;

public final class ErrorCapture implements IErrorHandler {
    public final Throwable[] errors;

    public ErrorCapture(Throwable[] errors) {
        this.errors = errors;
    }

    @Override
    public final void onError(Throwable error) {
        // Each call overwrites the previous error, so only the latest is kept.
        this.errors[0] = error;
    }
}
