/*
 * Returns a fixed remote storage path, which subclasses may replace.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils18 extends VersionCompatibilityUtils17 {
    @Override
    public String getRemoteStoragePath() {
        return "/storage/removable/remote/";
    }
}
