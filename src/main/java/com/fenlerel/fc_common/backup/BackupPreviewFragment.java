/*
 * Shows a local folder as a preview of backup content, with one location titled after the backup
 * folders setting, media-only listing and a trimmed menu. Menu trimming is applied both to the
 * fragment's context menu and to each entry's menu, and images open without the viewer's action
 * toolbar.
 */
package com.fenlerel.fc_common.backup;

import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.filters.ImageViewerFilesFilter;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;

public final class BackupPreviewFragment extends LocalBrivaRia {
    @NonNull
    @Override
    public List<LocationInfo> getLocationInfos() {
        List<LocationInfo> list = new ArrayList<>();
        String title = BaseApplication.get().getString(R.string.fc_settings_back_up_folders_title);
        list.add(new LocationInfo(title, getFolderUri()));
        return list;
    }

    /**
     * Hides new-folder, compress and paste, and forces the show-all-files item visible.
     */
    public void hideMenuItems(@NonNull Menu menu) {
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_paste, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_show_all_files, true);
    }

    @Override
    public void onCreateContextMenu(@NonNull Menu menu) {
        super.onCreateContextMenu(menu);
        hideMenuItems(menu);
    }

    @Override
    public void onEntryOpened(@NonNull FileEntry e, @Nullable Bundle extraInfo) {
        // The incoming extraInfo is not forwarded; only this fresh bundle reaches the base class.
        Bundle b = new Bundle();
        // Images opened from here are shown without the viewer's actions toolbar
        if (ImageViewerFilesFilter.INSTANCE.accepts(e.getMimeTypeName())) {
            b.putBoolean("IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR", true);
        }

        super.onEntryOpened(e, b);
    }

    @Override
    public void onEntryMenu(@NonNull FileEntry e, @NonNull Menu m) {
        super.onEntryMenu(e, m);
        hideMenuItems(m);
    }

    @Override
    public boolean canGoUp() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The media filter is applied on every start, before the listing is reloaded.
        dirLoader.setExtFilter(BackupController.mediaFilter);
        dirLoader.refreshContent();
    }
}
