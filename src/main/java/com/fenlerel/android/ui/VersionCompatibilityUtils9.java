package com.fenlerel.android.ui;

/**
 * Adds nothing and inherits all behaviour from VersionCompatibilityUtils7.
 */
public class VersionCompatibilityUtils9 extends VersionCompatibilityUtils7 {
}
