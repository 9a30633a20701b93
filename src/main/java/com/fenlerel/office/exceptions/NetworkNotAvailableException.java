package com.fenlerel.office.exceptions;

/**
 * There is no network connection for an operation that needs one; the message, when given, names
 * what was being reached.
 */
public class NetworkNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkNotAvailableException() {
    }

    public NetworkNotAvailableException(String message) {
        super(message);
    }
}
