/*
 * Checked exception that carries nothing beyond what Exception provides.
 */
package com.fenlerel.office.util;

public class NoInternetException extends Exception {
    private static final long serialVersionUID = 1L;
}
