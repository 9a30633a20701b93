/*
 * Checked exception with no members beyond its serial version, distinguished only by its type.
 */
package com.fenlerel.util;

public class Base64$Base64FormatException extends Exception {
	private static final long serialVersionUID = -7570393619792769304L;
}
