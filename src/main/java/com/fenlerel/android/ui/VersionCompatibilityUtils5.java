package com.fenlerel.android.ui;

/**
 * Adds nothing and inherits all behaviour from VersionCompatibilityUtils4.
 */
public class VersionCompatibilityUtils5 extends VersionCompatibilityUtils4 {
}
