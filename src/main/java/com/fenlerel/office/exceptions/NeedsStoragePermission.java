package com.fenlerel.office.exceptions;

/**
 * The operation needs the storage permission, which the app does not hold yet.
 */
public class NeedsStoragePermission extends Exception {
    private static final long serialVersionUID = 1L;

    public NeedsStoragePermission() {
    }
}
