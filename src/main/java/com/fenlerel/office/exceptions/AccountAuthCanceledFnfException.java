package com.fenlerel.office.exceptions;

import java.io.FileNotFoundException;

/**
 * A file could not be read because the sign-in to its account was cancelled.
 */
public class AccountAuthCanceledFnfException extends FileNotFoundException {
    public AccountAuthCanceledFnfException() {
        super();
    }
}
