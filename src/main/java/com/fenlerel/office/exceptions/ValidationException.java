package com.fenlerel.office.exceptions;

/**
 * A value that the user entered is not valid; the message says why.
 */
public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }
}
