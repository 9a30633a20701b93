/*
 * Lists a backup folder for preview as a local file list, with a single top-level location at
 * folderUri. Each start puts the host into BackupSettings.previewMode. Both the entry menu and the
 * prepared menu hide copy, paste and rename while keeping open visible, so entries can be opened
 * but not changed through those items.
 */
package com.fenlerel.fc_common.backup

import com.fenlerel.android.BaseApplication
import android.os.Bundle
import android.view.Menu
import com.fenlerel.fc_common.R
import com.fenlerel.libfilemng.filters.ImageViewerFilesFilter
import com.fenlerel.libfilemng.fragment.LocationInfo
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia
import com.fenlerel.office.OfficeIntentExtras
import filesource.FileEntry

class BackupPreviewFragment : LocalBrivaRia() {

    override fun openEntryInDir(entry: FileEntry?, args: Bundle?) {
        // The incoming args are dropped and only the flag set below is passed on, so for entries
        // that aren't images the bundle stays empty.
        val newArgs = Bundle()

        if (ImageViewerFilesFilter.instance.acceptsExtension(entry!!.getExtension())) {
            // backup images preview shouldn't have actionsToolbar
            newArgs.putBoolean(
                OfficeIntentExtras.IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR.key,
                true
            )
        }

        super.openEntryInDir(entry, newArgs)
    }

    override fun isTopLevel(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
        host.setMode(BackupSettings.previewMode)
        host.applyMode()
    }

    override fun populateEntryMenu(menu: Menu, entry: FileEntry) {
        super.populateEntryMenu(menu, entry)

        BasicBrivaRia.setItemVisibility(menu, R.id.menu_copy, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_paste, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_rename, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_open, true)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)

        BasicBrivaRia.setItemVisibility(menu, R.id.menu_copy, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_paste, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_rename, false)
        BasicBrivaRia.setItemVisibility(menu, R.id.menu_open, true)
    }

    override fun getLocations(): MutableList<LocationInfo> {
        val result = ArrayList<LocationInfo>()
        // The location is labelled with the plural backup name and, with isTopLevel returning
        // true, is the only one offered.
        val backups =
            LocationInfo(folderUri, BaseApplication.get().getString(R.string.photo_backup_name_plural))

        result.add(backups)
        return result
    }
}
