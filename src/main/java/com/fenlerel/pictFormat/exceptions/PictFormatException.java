/*
 * Unchecked base exception for picture-format errors, with no constructor arguments or fields.
 */
package com.fenlerel.pictFormat.exceptions;

public class PictFormatException extends RuntimeException {

    private static final long serialVersionUID = 7528523510446963869L;
}
