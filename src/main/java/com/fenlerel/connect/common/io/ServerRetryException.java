/*
 * Unchecked signal that a command failed transiently; CommandServer.resolveProblem answers it with
 * serverError and a retryAfter of 1 to 3 seconds.
 */
package com.fenlerel.connect.common.io;

public class ServerRetryException extends RuntimeException {

    public ServerRetryException() {
    }

    public ServerRetryException(String message) {
        super(message);
    }

    public ServerRetryException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerRetryException(Throwable cause) {
        super(cause);
    }

    /**
     * All five constructors mirror RuntimeException's.
     */
    public ServerRetryException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
