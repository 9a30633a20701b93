package com.fenlerel.office.exceptions;

/**
 * The folder that was to be listed or used does not exist (any more).
 */
public class FolderNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public FolderNotFoundException() {
    }

    public FolderNotFoundException(Throwable cause) {
        super(cause);
    }
}
