/*
 * Sort orders for directory listings, with helpers that read a folder's saved default order and
 * direction from preferences.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.content.PrefsNamespace;

import app.filebrowser.actions.SelectionActionMode;

public enum DirSort
{
    /**
     * Preferences store position plus one, so the order of these constants is part of the saved
     * data; inserting or reordering changes what stored values mean.
     */
    Name,
    Size,
    Type,
    Modified,
    Nothing,
    Created,
    Deleted,
    Shared,
    Artist,
    Recent,
    BackupDir,
    SharedWithMe;

    public static DirSort readSort(PrefsNamespace pref, String key, @Nullable DirSort defaultSort)
    {
        // -1 means nothing is stored and yields the default. Example: stored 1 becomes index 0,
        // Name, while stored 0, or a value past the last constant, fails the range check and also
        // yields the default.
        int ix = pref.getIntOrDefault(key, -1);
        if (ix == -1)
            return defaultSort;
        --ix;
        if (Debug.checkAssert(ix >= 0 && ix < DirSort.values().length))
            return DirSort.values()[ix];
        return (defaultSort);
    }

    public static DirSort getDefaultSort(PrefsNamespace p, Uri dirUri) {
        final Object m = SelectionActionMode.placeholderLock;
        // The key is per folder, built from the folder uri, and there is no default of its own.
        return readSort(p, "default_sort" + dirUri, null);
    }

    public static boolean isDefaultSortReversed(PrefsNamespace p, Uri dirUri, boolean _default) {
        final Object m = SelectionActionMode.placeholderLock;
        // The direction key is namespaced and read straight from the shared preferences, falling
        // back to the caller's default.
        String key = p.toNamespacedKey("default_sort_reverse" + dirUri);
        return PrefsNamespace.getSharedPreferences().getBoolean(key, _default);
    }
}
