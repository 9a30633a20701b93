package com.fenlerel.office.exceptions;

import java.io.IOException;

/**
 * A network request failed; the cause is the underlying error.
 */
public class NetworkException extends IOException {
    private static final long serialVersionUID = 1L;

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
