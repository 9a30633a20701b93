/*
 * Checked exception carrying no message, fields or behaviour of its own.
 */
package com.fenlerel.util.sdenv;

public class VolInfoNotFound extends Exception {
}
