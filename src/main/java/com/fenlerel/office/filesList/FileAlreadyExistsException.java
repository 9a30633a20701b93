package com.fenlerel.office.filesList;

import java.io.IOException;

/**
 * A file or folder of that name exists already at the target; isDirectory tells which of the two
 * it is.
 */
public class FileAlreadyExistsException extends IOException {
    private static final long serialVersionUID = 1L;

    public final boolean isDirectory;

    /** The name that was asked for, when the caller sets it. */
    private String fileName;

    public FileAlreadyExistsException(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public FileAlreadyExistsException(boolean isDirectory, Throwable cause) {
        super(cause);
        this.isDirectory = isDirectory;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
