/*
 * Read-only fragment listing shared cloud files in pages of 20. The SharedType derived from the
 * folder URI decides its behaviour: the empty-state text, whether "open containing folder"
 * appears, and whether a directory-update refresh listener is registered. Only the by-me case
 * registers that listener. A refresh only redraws the adapter and clears the refreshing indicator.
 */
package com.fenlerel.fragments.sharedfiles;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import accounts.AccountFolderLoader;
import accounts.CloudFolderLoader;
import com.fenlerel.office.jalbeVex.MSCloudCommon;

import androidx.recyclerview.widget.RecyclerView;

import app.sharedfiles.SharedFilesRefreshListener;

import java.util.Arrays;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.PagedMsCloudFragment;
import com.fenlerel.updatemanager.DirUpdateManager;

import filesource.FileEntry;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SharedFilesContentFragment extends PagedMsCloudFragment {
    public static final SharedFilesCompanion Companion = new SharedFilesCompanion();

    @Override
    public final boolean isEditable() {
        // Shared listings are never editable from this fragment.
        return false;
    }

    @Override
    public final Uri getCurrentFolderUri() {
        return null;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        return this.createAccountLoader();
    }

    @Override
    public final AccountFolderLoader createAccountLoader() {
        CloudFolderLoader loader = (CloudFolderLoader) super.createAccountLoader();
        synchronized (loader) {
            // The loader's page size is set to 20 under its lock, the same as in the Recent tab.
            loader.getLoadParams().pageSize = 20;
        }

        return loader;
    }

    @Override
    public final int getEmptyIconResId() {
        return R.drawable.ic_empty_shared_illustration;
    }

    @Override
    public final int getEmptyTitleRes() {
        SharedType type = MSCloudCommon.getSharedType(this.getFolderUri());
        int res;
        // A null type becomes -1 and takes the default branch. Otherwise the ordinal is looked up
        // in WhenMappings: ordinal 1 maps to 1 (by-me message), ordinal 0 maps to 2 (with-me
        // message), and any other ordinal maps to 0 (default).
        switch (type == null ? -1 : WhenMappings.$SwitchMap$com$fenlerel$libfilemng$SharedType[type.ordinal()]) {
            case 1:
                res = R.string.md_empty_state_shared_by_me_message;
                break;
            case 2:
                res = R.string.md_empty_state_shared_with_me_message;
                break;
            default:
                res = R.string.md_empty_state_shared_with_me_message;
                // An unexpected type falls back to the with-me message and reports the folder URI
                // through Debug.assertNowWith.
                Debug.assertNowWith(this.getFolderUri());
        }

        return res;
    }

    @Override
    public final String getEmptyTitle() {
        SharedType type = MSCloudCommon.getSharedType(this.getFolderUri());
        String title;
        // The same ordinal mapping as getEmptyTitleRes, giving the matching title strings.
        switch (type == null ? -1 : WhenMappings.$SwitchMap$com$fenlerel$libfilemng$SharedType[type.ordinal()]) {
            case 1:
                title = BaseApplication.getStringById(R.string.md_empty_state_shared_by_me_title);
                break;
            case 2:
                title = BaseApplication.getStringById(R.string.md_empty_state_shared_with_me_title);
                break;
            default:
                Debug.assertNowWith(this.getFolderUri());
                title = BaseApplication.getStringById(R.string.md_empty_state_shared_with_me_title);
        }

        Intrinsics.checkNotNullExpressionValue(title, "when (MSCloudCommon.getS\u2026          }\n            }");
        return title;
    }

    @Override
    public final void prepareEntryMenu(FileEntry e, Menu menu) {
        Intrinsics.checkNotNullParameter(e, "e");
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.prepareEntryMenu(e, menu);
        // "Open containing folder" is shown only for the ByMe listing and hidden in every other
        // case.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, MSCloudCommon.getSharedType(this.getFolderUri()) == SharedType.ByMe);
    }

    @Override
    public final List<LocationInfo> getLocationInfos() {
        // The single breadcrumb always uses the shared-with-me name, whatever the SharedType.
        return Arrays.asList(new LocationInfo[]{new LocationInfo(BaseApplication.get().getString(R.string.skydrive_shared_with_me_folder_name), this.getFolderUri())});
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int viewScrollState) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                // State 1 is RecyclerView's dragging state. While the user drags, parent views are
                // asked not to take over the touch stream, so the gesture stays with the list.
                if (viewScrollState == 1) {
                    SharedFilesContentFragment.this.recyclerView.requestDisallowInterceptTouchEvent(true);
                }

            }
        });
        // Directory updates trigger a refresh only for the ByMe listing; observeLifecycle binds
        // the listener to this fragment's lifecycle.
        if (MSCloudCommon.getSharedType(this.getFolderUri()) == SharedType.ByMe) {
            SharedFilesRefreshListener refreshListener = new SharedFilesRefreshListener(this);
            DirUpdateManager.observeLifecycle(this, refreshListener);
        }

        return view;
    }

    @Override
    public final void updateDirView() {
        // A directory-view update here only stops the refreshing indicator.
        this.setRefreshing(false);
    }

    @Override
    public final void onRefreshView() {
        // All rows are rebound from the adapter's current data.
        this.adapter.notifyDataSetChanged();
    }

    public static final class SharedFilesCompanion {}

    // Maps SharedType ordinals to the case numbers used by the empty-state switches.
    public static final class WhenMappings {
        public static final int[] $SwitchMap$com$fenlerel$libfilemng$SharedType;

        static {
            // The array is sized to the number of SharedType values; any slot left at 0 sends that
            // type to the default branch.
            int[] mapping = new int[SharedType.values().length];
            // Ordinal 1 goes to case 1 (by-me strings) and ordinal 0 to case 2 (with-me strings).
            mapping[1] = 1;
            mapping[0] = 2;
            $SwitchMap$com$fenlerel$libfilemng$SharedType = mapping;
        }
    }
}
