/*
 * Browser fragment for offline files. It loads entries through a PromoListFragment loader and
 * shows offline-specific empty-state text and art. It reloads the listing whenever a broadcast
 * matching OfflineUtils' filter arrives while the fragment is started. Move and copy requests go
 * out as a MoveOrCopyToOp through the hosting activity.
 */
package com.fenlerel.fragments.offline;

import com.fenlerel.android.BaseApplication;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.lifecycle.Lifecycle;

import app.fragment.PromoListFragment;
import app.offline.OfflineUtils;
import app.util.RunnableIntentHandler;

import broadcast.IntentListenerBroadcaster;


import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.LifecycleReceiver;
import com.fenlerel.util.StartCall;

import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.filebrowser.actions.PendingOpFragment;

public final class OfflineFilesFragment extends BrivaRia {

    @Override
    public final Uri getCurrentFolderUri() {
        // No current folder URI is reported, but getLocationInfos still uses getFolderUri for its
        // single breadcrumb.
        return null;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        return new PromoListFragment();
    }

    @Override
    public final void prepareEntryMenu(FileEntry listEntry, Menu m) {
        Intrinsics.checkNotNullParameter(listEntry, "listEntry");
        Intrinsics.checkNotNullParameter(m, "m");
        super.prepareEntryMenu(listEntry, m);
        // This runs after the base class prepares the menu, so "open containing folder" ends up
        // visible whatever the base set.
        BasicBrivaRia.setMenuItemVisible(m, R.id.open_containing_folder, true);
    }

    @Override
    public final List<LocationInfo> getLocationInfos() {
        ArrayList<LocationInfo> locations = new ArrayList<>();
        String title = BaseApplication.get().getString(R.string.offline);
        Intrinsics.checkNotNullExpressionValue(title, "get().getString(R.string.offline)");
        // The location path has exactly one element, titled with the offline string.
        locations.add(new LocationInfo(title, this.getFolderUri()));
        return locations;
    }

    @Override
    public final void openChooser(FileEntry entry, ChooserMode mode) {
        this.prepareChooser(entry, mode);
        // A null selection counts as not multiple; only two or more selected entries set the flag.
        boolean multipleSelected = this.getSelectedEntries() != null && this.getSelectedEntries().length > 1;
        boolean pinned = entry != null && entry.isPinned();
        // A null entry gives a null URI and false directory and pinned flags; mode CopyTo requests
        // a copy and any other mode a move. The cast needs the activity to be a PendingOpFragment.
        new BrivaRia.MoveOrCopyToOp(entry != null ? entry.getContentUri() : null, entry != null && entry.isDirectory(),
                multipleSelected, pinned, mode == ChooserMode.CopyTo)
                .requestAccess((PendingOpFragment) this.getActivity());
    }

    @Override
    public final String getEmptyTitle() {
        String title = BaseApplication.getStringById(R.string.empty_offline_folder_title);
        return title;
    }

    @Override
    public final String getEmptyMessage() {
        String message = BaseApplication.getStringById(R.string.empty_offline_folder_message);
        return message;
    }

    @Override
    @DrawableRes
    public final int getEmptyIconResId() {
        return R.drawable.ic_empty_offline_illustration;
    }

    @Override
    public final boolean onEntryMenuItem(MenuItem item, FileEntry e) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(e, "e");
        // After the null checks, handling is left entirely to the base class.
        return super.onEntryMenuItem(item, e);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = OfflineUtils.createIntentFilter();
        Runnable callback = () -> reloadDirectory(false);
        // The receiver is tied to this fragment's lifecycle and starts listening at ON_START.
        new LifecycleReceiver(this, filter, IntentListenerBroadcaster.DEFAULT, Lifecycle.Event.ON_START, StartCall.NONE, new RunnableIntentHandler(callback));
    }

    @Override
    public final void createFolder(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
