/*
 * Library shortcut entry: a name, icon and description over a base URI, displayed with a two-line
 * list layout and a library-specific grid directory layout.
 */
package com.fenlerel.fc_common.library;

import android.net.Uri;

import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.soldatra.R;

public class LibraryEntry extends SpecialEntry {
	public LibraryEntry(Uri base, String linkName, int iconResId, CharSequence desc) {
		super(linkName, iconResId, base, desc);

		setViewType(R.layout.icon_two_list_item);
		setGridDirectoryLayoutResId(R.layout.file_grid_item_directory_library_entry);
	}
}
