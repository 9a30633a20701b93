/*
 * Empty class; MDApp stores a new instance in GoPremiumActivity.app.
 */
package com.fenlerel.files;

public final class ViewHooks {
}
