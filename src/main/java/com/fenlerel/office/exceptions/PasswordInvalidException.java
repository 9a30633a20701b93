package com.fenlerel.office.exceptions;

import java.io.IOException;

/**
 * The password given for an encrypted file or archive is wrong.
 */
public class PasswordInvalidException extends IOException {
    private static final long serialVersionUID = 1L;

    public PasswordInvalidException() {
    }
}
