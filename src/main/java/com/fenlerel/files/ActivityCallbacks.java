/*
 * Empty class; MDApp puts one instance in both DebugConfig callback fields.
 */
package com.fenlerel.files;

public final class ActivityCallbacks {
}
