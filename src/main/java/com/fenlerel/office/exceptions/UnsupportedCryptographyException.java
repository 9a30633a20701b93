package com.fenlerel.office.exceptions;

import java.io.IOException;

/**
 * The platform lacks an algorithm that an encrypted file needs.
 */
public class UnsupportedCryptographyException extends IOException {
}
