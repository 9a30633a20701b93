package com.fenlerel.files;

/**
 * Locks shared by the code that reads or writes the app's own state files (the licence state is
 * loaded under LOCK).
 */
public final class FileLocks {
    public static final Object LOCK = new Object();

    private FileLocks() {
    }
}
