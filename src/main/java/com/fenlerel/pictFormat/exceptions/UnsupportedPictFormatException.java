/*
 * Adds nothing to PictFormatException, so it exists only as a distinct subtype to catch.
 */
package com.fenlerel.pictFormat.exceptions;

public class UnsupportedPictFormatException extends PictFormatException {
}
