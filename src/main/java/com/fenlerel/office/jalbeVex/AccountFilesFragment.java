package com.fenlerel.office.jalbeVex;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.filesList.AddAccountEntry;

import java.util.List;

import accounts.AccountFolderLoader;
import accounts.AddAccountLoader;
import accounts.CloudFolderLoader;
import accounts.CloudUris;
import filesource.FileEntry;
import navigation.FabMenuHost;
import navigation.ListPosition;

/**
 * The screen of the cloud accounts: without an account in its uri ("account://" or
 * "remotefiles://") it lists the kinds of accounts that can be added (AddAccountLoader), and a tap
 * starts adding one; with an account it lists that account's folder (the cloud drive's folders
 * through CloudFolderLoader, the other accounts' through AccountFolderLoader).
 */
public class AccountFilesFragment extends BrivaRia implements FabMenuHost {
    /** The drive's "+" button: a plain button (no menu), its press goes to the browser (onAddButtonClicked). */
    private static final ListPosition fabState = new ListPosition(0);


    @NonNull
    public static AccountFilesFragment newInstance(@Nullable Uri uri) {
        AccountFilesFragment f = new AccountFilesFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder_uri", uri);
        f.setArguments(args);
        return f;
    }

    /** Whether the screen lists the kinds of accounts to add rather than an account's files. */
    public boolean isAccountsList() {
        Uri uri = getFolderUri();
        return uri == null || "remotefiles".equals(uri.getScheme()) || uri.getAuthority() == null;
    }

    @Override
    public DirectoryLoader createDirLoader() {
        if (isAccountsList())
            return new AddAccountLoader();
        return createAccountLoader();
    }

    /** The loader of the account's folder. */
    public AccountFolderLoader createAccountLoader() {
        Uri uri = getFolderUri();
        if (CloudUris.isCloudUri(uri))
            return new CloudFolderLoader(uri);
        return new AccountFolderLoader(uri);
    }

    @Override
    public List<LocationInfo> getLocationInfos() {
        return UriOps.getLocationInfo(getFolderUri());
    }

    @Override
    public void createFolder(String name) throws Exception {
        UriOps.accountApi.createNewFolderSyncImpl(getFolderUri(), name);
        scheduleRefresh();
    }

    @Override
    public void onEntryClicked(FileEntry entry) {
        if (entry instanceof AddAccountEntry) {
            AccountMethods.addAccount(((AddAccountEntry) entry).type);
            return;
        }
        super.onEntryClicked(entry);
    }

    /** The "+" button shows in the folders of the maker's cloud drive (My files, Recent). */
    @Override
    public boolean isFabEnabled() {
        return !isAccountsList() && CloudUris.isCloudUri(getFolderUri());
    }

    @Override
    public ListPosition getFabState() {
        return fabState;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void onFabMenuItemClick(MenuItem menuItem) {
    }

    @Override
    public void onMenuPrepare(Menu menu) {
    }

    @Override
    public void onMenuReady(Menu menu) {
    }

    @Override
    public void onMenuSyncing(Menu menu) {
    }
}
