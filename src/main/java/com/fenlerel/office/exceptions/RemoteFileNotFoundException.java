package com.fenlerel.office.exceptions;

import java.io.FileNotFoundException;

/**
 * A file on a remote location (cloud account) does not exist; the message is its name or path.
 */
public class RemoteFileNotFoundException extends FileNotFoundException {
    private static final long serialVersionUID = 1L;

    public RemoteFileNotFoundException(String name) {
        super(name);
    }
}
