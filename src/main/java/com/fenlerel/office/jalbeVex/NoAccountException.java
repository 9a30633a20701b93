/*
 * Unchecked exception with no message or fields, thrown without a throws clause.
 */
package com.fenlerel.office.jalbeVex;

public class NoAccountException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
