package com.fenlerel.office.filesList;

/**
 * The storage (SD card, USB drive) that holds the location is not mounted; the message, when
 * given, names it.
 */
public class SDCardUnmountedException extends Exception {
    private static final long serialVersionUID = 1L;

    public SDCardUnmountedException() {
    }

    public SDCardUnmountedException(String message) {
        super(message);
    }
}
