package com.fenlerel.office.jalbeVex;

import androidx.annotation.StringRes;

import com.fenlerel.android.BaseApplication;

import accounts.AccountFolderLoader;
import accounts.CloudFolderLoader;

/**
 * A cloud drive list that the server hands out page by page (recent files, shared files, the
 * bin): its loader is a CloudFolderLoader over the screen's uri, whatever account uri it is.
 * Subclasses give the texts of the empty list.
 */
public class PagedMsCloudFragment extends AccountFilesFragment {

    @Override
    public AccountFolderLoader createAccountLoader() {
        return new CloudFolderLoader(getFolderUri());
    }

    /** The text under the empty list's title; 0 for the default one. */
    @StringRes
    public int getEmptyTitleRes() {
        return 0;
    }

    @Override
    public String getEmptyMessage() {
        int res = getEmptyTitleRes();
        return res > 0 ? BaseApplication.getStringById(res) : super.getEmptyMessage();
    }
}
