/*
 * Orders preference items by comparing their labels with compareTo. Both arguments must be
 * PreferenceItem, or the casts throw ClassCastException. The comparator holds no state, so the
 * single shared INSTANCE serves every caller.
 */
package com.fenlerel.files;

import com.fenlerel.libfilemng.PreferencesFragment;

import java.util.Comparator;

public final class SettingsItemComparator implements Comparator
{
   public static final SettingsItemComparator INSTANCE = new SettingsItemComparator();

   @Override
   public final int compare(Object obj, Object obj1)
   {
      PreferencesFragment.PreferenceItem item = (PreferencesFragment.PreferenceItem) obj;
      PreferencesFragment.PreferenceItem item1 = (PreferencesFragment.PreferenceItem) obj1;

      return item.label.compareTo(item1.label);
   }
}
