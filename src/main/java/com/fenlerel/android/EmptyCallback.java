/*
 * Implements LoginOptions without declaring any members of its own.
 */
package com.fenlerel.android;

import app.prefs.LoginOptions;

public final class EmptyCallback implements LoginOptions {
}
