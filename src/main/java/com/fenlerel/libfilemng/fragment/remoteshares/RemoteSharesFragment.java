/*
 * Presents remote shares as one fixed location in the file browser. It lists that location through
 * FileListLoader and always shows it in list mode. Most editing actions are hidden from its menus.
 * Adding, editing or deleting a share is handed to an external remote-file-access app through
 * openRemoteFileAccess, which falls back to the system settings screen when that app cannot be
 * started. After a delete request the fragment updates its menu and schedules a reload.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import app.filelist.FileListLoader;
import app.util.ActivityHelper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

import java.util.Collections;
import java.util.List;

public class RemoteSharesFragment extends BrivaRia {
	/**
	 * Builds an immutable one-element list that pairs the localized title with
	 * FileEntry.rsharesUri; getLocationInfos returns this list, so this is the only location
	 * shown.
	 */
	public static List<LocationInfo> getRemoteSharesLocations() {
		String strTitle = BaseApplication.get().getString(R.string.remote_shares);
		LocationInfo li = new LocationInfo(strTitle, FileEntry.rsharesUri);
		return Collections.singletonList(li);
	}

	@NonNull
	@Override
	public final List<LocationInfo> getLocationInfos() {
		return getRemoteSharesLocations();
	}

	@Override
	public final DirectoryLoader createDirLoader() {
		return new FileListLoader();
	}

	@Override
	public final void onCreateContextMenu(Menu menu) {
		// The base menu setup runs first so that these visibility overrides win. Folder creation
		// and the clipboard actions are hidden, and the add item is forced visible;
		// onMenuItemSelected routes that item to the external app.
		super.onCreateContextMenu(menu);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_new_folder, false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_copy, false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_cut, false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_paste, false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_add, true);
	}

	@Override
	public final void createFolder(String fileName) throws Exception {

	}

	@Override
	public final boolean onEntryMenuItem(MenuItem item, FileEntry entry) {
		if (item.getItemId() == R.id.edit) {
			openRemoteFileAccess(getActivity());
			return true;
		}

		return super.onEntryMenuItem(item, entry);
	}

	@Override
	public final void prepareEntryMenu(FileEntry entry, Menu menu) {
		super.prepareEntryMenu(entry, menu);
		// Hides every item the base class left visible, then shows only edit, bookmark and
		// properties again, so the entry menu is a fixed whitelist whatever the superclass adds.
		for (int i = 0; i < menu.size(); i++)
			BasicBrivaRia.setMenuItemVisible(menu, menu.getItem(i).getItemId(), false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.edit, true);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.add_bookmark, true);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.properties, true);
	}

	@Override
	public final void prepareSelectionMenu(Menu menu) {
		super.prepareSelectionMenu(menu);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.edit, false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, false);
		BasicBrivaRia.setMenuItemVisible(menu, R.id.move, false);
	}

	@Override
	public final void deleteEntries(FileEntry[] entries) {
		// Nothing is deleted here: the external app is opened instead, and a refresh is scheduled.
		openRemoteFileAccess(getActivity());
		onMenuShown();
		scheduleRefresh();
	}

	@Override
	public final int getEmptyTitleRes() {
		return R.string.no_remote_shares;
	}

	@Override
	public final boolean onMenuItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			openRemoteFileAccess(getActivity());
			return true;
		} else
			return super.onMenuItemSelected(item);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the forced mode is already set when the base class
		// initializes.
		forcedViewMode = DirViewMode.List;
		super.onCreate(savedInstanceState);
	}

	public static void openRemoteFileAccess(Activity activity) {
		ComponentName cn = new ComponentName("com.sonymobile.remotefileaccess", "com.sonymobile.remotefileaccess.ui.activity.RemoteFileAccessEntry");
		Intent intent = new Intent();
		intent.setComponent(cn);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Any Throwable from startActivity, such as the target app not being installed, sends the
		// user to the system settings screen instead; that launch goes through
		// ActivityHelper.startActivitySafe.
		try {
			activity.startActivity(intent);
		} catch (Throwable t) {
			ActivityHelper.startActivitySafe(activity, new Intent(android.provider.Settings.ACTION_SETTINGS));
		}
	}
}
