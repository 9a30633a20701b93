/*
 * Orders PreferenceItems by label using String natural order, which is case-sensitive. Because the
 * Comparator is raw, other argument types throw ClassCastException. It holds no state, so the
 * single INSTANCE is shared.
 */
package com.fenlerel.files;

import com.fenlerel.libfilemng.PreferencesFragment;

import java.util.Comparator;

public final class TitleComparator implements Comparator {
    public static final TitleComparator INSTANCE = new TitleComparator();

    @Override
    public int compare(Object o, Object o1) {
        PreferencesFragment.PreferenceItem firstItem = (PreferencesFragment.PreferenceItem) o;
        PreferencesFragment.PreferenceItem secondItem = (PreferencesFragment.PreferenceItem) o1;
        return firstItem.label.compareTo(secondItem.label);
    }
}
