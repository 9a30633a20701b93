package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.FileNameHelper;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.rate_dialog.CountedAction;


import app.ui.util.ResultCallback;
import common.UriHelper;

import lornezo.RateSnackbarCallback;

import uris.UriParser;

/**
 * Reacts to a finished conversion by opening the result or offering it in a snackbar.
 */
public final class ConvertedFileHandler implements ResultCallback {
    public final SoldaTraBrowser browser;
    public ConvertedFileHandler(SoldaTraBrowser browser, int i){
        this.browser = browser;
    }

    @Override
    public void handleIntent(Intent intent) {
        Uri parentFolder = intent.getParcelableExtra("parent_uri");

        Uri file = intent.getParcelableExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY);
        // If either extra is missing, only the in-progress message is shown and nothing opens.
        if (parentFolder == null || file == null) {
            browser.createSnackbar(browser.getString(R.string.md_file_conversion_in_progress)).show();
            return;
        }

        boolean isShow = intent.getBooleanExtra("is_show_existing", false);
        if (isShow) {
            browser.openShortcut(parentFolder, file);
        } else {
            boolean autoNavigate = intent.getBooleanExtra("autoNavigate", false);
            String personalRoot = BaseApplication.getAccount().getRootPath();
            Uri myFilesUri = personalRoot != null ? UriParser.parse(personalRoot) : null;
            // The personal root is labelled with the localized "My files" string instead of its
            // folder name.
            String parentName = UriHelper.isSameUri(parentFolder, myFilesUri) ? browser.getString(R.string.my_files) :
                    FileNameHelper.getName(parentFolder);
            Snackbar snackbar = browser.createSnackbar(browser.getString(R.string.file_saved_to_destination, FileNameHelper.getName(file), parentName));
            Fragment fm = browser.getCurrentFragment();
            // The file counts as visible only when a BrivaRia shows the same folder.
            boolean isCurrent = fm instanceof BrivaRia
                    && UriHelper.isSameUri(parentFolder, browser.currentLocation.uri);
            // Opens straight away when the folder is already shown or autoNavigate is set;
            // otherwise the snackbar gets a Show action.
            if (!isCurrent && !autoNavigate) {
                snackbar.setAction(R.string.show_file, new UriTaskClickListener(browser, parentFolder, file, 0));
            } else {
                browser.openShortcut(parentFolder, file);
            }
            // Every conversion snackbar feeds the rate prompt through the dialog queue.
            snackbar.addCallback(new RateSnackbarCallback(CountedAction.CONVERT, browser.dialogQueue));
            snackbar.show();
        }
    }
}
