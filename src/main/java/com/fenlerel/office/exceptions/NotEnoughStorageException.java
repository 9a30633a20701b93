package com.fenlerel.office.exceptions;

/**
 * The cloud account has no room left for an upload; the cause is the server error that said so.
 */
public class NotEnoughStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotEnoughStorageException() {
    }

    public NotEnoughStorageException(Throwable cause) {
        super(cause);
    }
}
