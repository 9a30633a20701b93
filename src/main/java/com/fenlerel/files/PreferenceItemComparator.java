/*
 * Orders preference entries by the natural compareTo of their value field, through one shared
 * stateless instance.
 */
package com.fenlerel.files;

import com.fenlerel.libfilemng.PreferencesFragment;

import java.util.Comparator;

public final class PreferenceItemComparator implements Comparator {
    public static final PreferenceItemComparator INSTANCE = new PreferenceItemComparator();

    @Override
    public final int compare(Object o, Object other) {
        PreferencesFragment.PreferenceEntry lhs = (PreferencesFragment.PreferenceEntry) o;
        PreferencesFragment.PreferenceEntry rhs = (PreferencesFragment.PreferenceEntry) other;
        // Both arguments must be PreferenceEntry objects, or the casts throw ClassCastException.
        return lhs.value.compareTo(rhs.value);
    }
}
