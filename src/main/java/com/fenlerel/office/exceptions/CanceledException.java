package com.fenlerel.office.exceptions;

/**
 * An operation stopped because it was canceled. userCanceled tells whether the user canceled it
 * (false: canceled by the program, e.g. an auth flow that was left).
 */
public class CanceledException extends Exception {
    private static final long serialVersionUID = 1L;

    public final boolean userCanceled;

    public CanceledException() {
        this(true);
    }

    public CanceledException(boolean userCanceled) {
        this.userCanceled = userCanceled;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }
}
