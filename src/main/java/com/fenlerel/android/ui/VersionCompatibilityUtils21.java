/*
 * Adds no members; the annotation only lets lint assume API 21.
 */
package com.fenlerel.android.ui;

import android.annotation.TargetApi;

@TargetApi(21)
public class VersionCompatibilityUtils21 extends VersionCompatibilityUtils19 {
}
