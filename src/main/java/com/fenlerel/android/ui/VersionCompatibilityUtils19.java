/*
 * Returns a different fixed remote storage path and marks it final.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils19 extends VersionCompatibilityUtils18 {
    @Override
    public final String getRemoteStoragePath()
    {
        return "/storage/remote/";
    }
}
