package com.fenlerel.office.exceptions;

import java.io.IOException;

/**
 * The file's content cannot be read because it is damaged.
 */
public class FileCorruptedException extends IOException {
    private static final long serialVersionUID = 1L;

    public FileCorruptedException() {
    }
}
