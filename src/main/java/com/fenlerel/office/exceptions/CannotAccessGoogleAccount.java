package com.fenlerel.office.exceptions;

/**
 * The Google account of the device cannot be used (missing or not accessible).
 */
public class CannotAccessGoogleAccount extends Exception {
    private static final long serialVersionUID = 1L;

    public CannotAccessGoogleAccount() {
    }
}
