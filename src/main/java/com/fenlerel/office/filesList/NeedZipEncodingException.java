package com.fenlerel.office.filesList;

/**
 * The names in a ZIP archive cannot be decoded with the default encoding: the user must choose one.
 */
public class NeedZipEncodingException extends Exception {
    private static final long serialVersionUID = 1L;

    public NeedZipEncodingException() {
    }
}
