package com.fenlerel.android.ui;

/**
 * Adds nothing and inherits all behaviour from VersionCompatibilityUtils12.
 */
public class VersionCompatibilityUtils13 extends VersionCompatibilityUtils12 {
}
