/*
 * Lists the states a directory view can be in. Only List and Grid have isValid true and a
 * non-negative arrIndex. arrIndex is the integer written to preferences, and loadMode maps a
 * stored integer back to its constant.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.content.PrefsNamespace;

import app.filebrowser.actions.SelectionActionMode;

public enum DirViewMode {
    PullToRefresh(false, -4),
    Error(false, -3),
    Loading(false, -2),
    Empty(false, -1),
    List(true, 0),
    Grid(true, 1);

    @Deprecated
    public final int arrIndex;
    public final boolean isValid;

    DirViewMode(boolean valid, int arrIndex) {
        isValid = valid;
        this.arrIndex = arrIndex;
    }

    /**
     * The key is "default_view_mode" followed by the uri's string form. No default is passed, so
     * this returns null when nothing is stored, and the read runs under the shared
     * placeholderLock.
     */
    public static DirViewMode loadForUri(PrefsNamespace sp, Uri uri) {
        synchronized (SelectionActionMode.placeholderLock) {
            return loadMode(sp, "default_view_mode" + uri, null);
        }
    }

    public static DirViewMode loadMode(PrefsNamespace sp, String key, @Nullable DirViewMode defVal) {
        // -1 marks a missing key. Empty also uses -1, so a stored Empty reads back as defVal
        // rather than as Empty.
        int def = sp.getIntOrDefault(key, -1);
        if (def == -1) {
            return defVal;
        }
        // Linear search over the constants. A stored integer that matches none of them falls
        // through to the assertion call and returns null.
        for (DirViewMode mode : values()) {
            if (mode.arrIndex == def) {
                return mode;
            }
        }
        Debug.checkAssert(false);
        return null;
    }
}
