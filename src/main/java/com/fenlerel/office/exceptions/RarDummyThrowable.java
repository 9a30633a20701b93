package com.fenlerel.office.exceptions;

/**
 * A RAR archive in a format that cannot be read here (RAR5); the archive can still be converted.
 */
public class RarDummyThrowable extends Exception {
}
