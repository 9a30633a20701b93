/*
 * Adds no members; all behaviour comes unchanged from VersionCompatibilityUtils13.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils14 extends VersionCompatibilityUtils13 {
}
