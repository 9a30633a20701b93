package com.fenlerel.office.jalbeVex.accounts;

/**
 * The sign-in of a cloud account was aborted. isPopupsDisabledException: it was aborted because the
 * sign-in screen may not be shown now (no pop-ups allowed), not by the user.
 */
public class AuthAbortedException extends java.io.IOException {
    private static final long serialVersionUID = 1L;

    public final boolean isPopupsDisabledException;

    public AuthAbortedException() {
        this(false);
    }

    public AuthAbortedException(boolean isPopupsDisabledException) {
        this.isPopupsDisabledException = isPopupsDisabledException;
    }
}
