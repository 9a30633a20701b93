/*
 * Adds no members; all behaviour comes unchanged from VersionCompatibilityUtils14.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils16 extends VersionCompatibilityUtils14 {
}
