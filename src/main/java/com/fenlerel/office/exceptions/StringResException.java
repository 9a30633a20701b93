package com.fenlerel.office.exceptions;

/**
 * An error whose text for the user is a string resource, or that wraps the error to show.
 */
public class StringResException extends Exception {
    private static final long serialVersionUID = 1L;

    public StringResException() {
    }

    public StringResException(Throwable cause) {
        super(cause);
    }
}
