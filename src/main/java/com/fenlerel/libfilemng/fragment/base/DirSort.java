package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import prefs.AppPreferences;

import app.filebrowser.actions.SelectionActionMode;

/**
 * Stored sorts depend on this order, so reordering or inserting constants changes saved settings.
 */
public enum DirSort
{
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

    /**
     * The stored value is the ordinal plus 1, and -1 means unset. A stored 3 gives Type. 0 or
     * out-of-range values report an assertion and return the default.
     */
    public static DirSort readSort(AppPreferences pref, String key, @Nullable DirSort defaultSort)
    {
        int ix = pref.getInt(key, -1);
        if (ix == -1)
            return defaultSort;
        --ix;
        if (Debug.checkAssert(ix >= 0 && ix < DirSort.values().length))
            return DirSort.values()[ix];
        return (defaultSort);
    }

    public static DirSort getDefaultSort(AppPreferences p, Uri dirUri) {
        final Object m = SelectionActionMode.INSTANCE;
        // Kept per folder under "default_sort" followed by the uri; null when unset.
        return readSort(p, "default_sort" + dirUri, null);
    }

    public static boolean isDefaultSortReversed(AppPreferences p, Uri dirUri, boolean _default) {
        final Object m = SelectionActionMode.INSTANCE;
        String key = p.makeKey("default_sort_reverse" + dirUri);
        return AppPreferences.getSharedPreferences().getBoolean(key, _default);
    }
}
