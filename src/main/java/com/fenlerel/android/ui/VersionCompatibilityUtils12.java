/*
 * Adds no members; all behaviour comes unchanged from VersionCompatibilityUtils11.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils12 extends VersionCompatibilityUtils11 {
}
