/*
 * Push message priority levels, serialized by Jackson under their declared lowercase names.
 */
package com.fenlerel.connect.common.push;

public enum Priority {
	normal, high
}
