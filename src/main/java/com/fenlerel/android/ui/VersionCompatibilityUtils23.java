package com.fenlerel.android.ui;

import android.annotation.TargetApi;

/**
 * Adds no members; the annotation only lets lint assume API 23.
 */
@TargetApi(23)
public class VersionCompatibilityUtils23 extends VersionCompatibilityUtils21 {
}
