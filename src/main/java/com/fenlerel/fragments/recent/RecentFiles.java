/*
 * Fragment for the Recent tab, built on the paged cloud list. It always sorts by DirSort.Recent in
 * reverse, whatever the caller asks. Its loader fetches pages of 20 entries, and it shows
 * recent-specific empty-state text and art.
 */
package com.fenlerel.fragments.recent;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.view.Menu;

import accounts.AccountFolderLoader;
import accounts.CloudFolderLoader;

import com.fenlerel.files.TabUris;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.PagedMsCloudFragment;

import filesource.FileEntry;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecentFiles extends PagedMsCloudFragment {

    @Override
    public final List<LocationInfo> getLocationInfos() {
        // A single breadcrumb that points at TabUris.recentTabUri, not at getFolderUri.
        List list = Arrays.asList(new LocationInfo[]{new LocationInfo(BaseApplication.get().getString(R.string.recent_tab_title), TabUris.recentTabUri)});
        Intrinsics.checkNotNullExpressionValue(list, "asList(LocationInfo(App.\u2026, TabUris.recentTabUri))");
        return list;
    }

    @Override
    public final void setSort(DirSort newSort, boolean reverse) {
        Intrinsics.checkNotNullParameter(newSort, "newSort");
        // Both arguments are ignored, so a call such as setSort(Name, false) still applies Recent,
        // reversed.
        super.setSort(DirSort.Recent, true);
    }

    @Override
    public final Uri getCurrentFolderUri() {
        return null;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        // The directory loader is the account loader below, so the page-size setting applies to it
        // too.
        return this.createAccountLoader();
    }

    @Override
    public final AccountFolderLoader createAccountLoader() {
        // The cast assumes the base class returns a CloudFolderLoader. The page size is written
        // while holding the loader's lock, so code that reads the parameters under the same lock
        // sees the value.
        CloudFolderLoader loader = (CloudFolderLoader) super.createAccountLoader();
        synchronized (loader) {
            loader.getLoadParams().pageSize = 20;
        }

        return loader;
    }

    @Override
    public final int getEmptyIconResId() {
        return R.drawable.ic_empty_recent_illustration;
    }

    @Override
    public final int getEmptyTitleRes() {
        // The empty-state resource chosen here is a description string, while getEmptyTitle
        // supplies the separate title.
        return R.string.recents_empty_description;
    }

    @Override
    public final String getEmptyTitle() {
        String title = BaseApplication.getStringById(R.string.recents_empty_title);
        Intrinsics.checkNotNullExpressionValue(title, "getStr(R.string.recents_empty_title)");
        return title;
    }

    @Override
    public final void prepareEntryMenu(FileEntry e, Menu menu) {
        Intrinsics.checkNotNullParameter(e, "e");
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.prepareEntryMenu(e, menu);
        // Applied after the base menu setup so that "open containing folder" stays visible.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, true);
    }
}
