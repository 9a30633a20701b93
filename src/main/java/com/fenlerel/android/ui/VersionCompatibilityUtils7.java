/*
 * Package-private; adds nothing to VersionCompatibilityUtils5 besides an empty public constructor.
 */
package com.fenlerel.android.ui;

class VersionCompatibilityUtils7 extends VersionCompatibilityUtils5 {

    public VersionCompatibilityUtils7() {
    }
}
