/*
 * Handles the result of a file conversion delivered as an intent. Without both the parent folder
 * and file URIs it only shows an in-progress snackbar. With "is_show_existing" it opens the file
 * at once. Otherwise it shows a snackbar naming the file and its destination folder, and either
 * opens the file or offers a show-file action.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.rate_dialog.CountedAction;

import accounts.CloudUris;
import androidx.annotation.NonNull;
import app.lornezo.LorneZoSnackbarCallback;
import app.util.IntentReceiver;
import app.util.UriUtils;

public final class ConvertedFileHandler implements IntentReceiver {
    public final SoldaTraBrowser browser;
    public ConvertedFileHandler(SoldaTraBrowser browser, int i){
        this.browser = browser;
    }

    @Override
    public void onReceive(@NonNull Intent intent) {
        Uri parentFolder = intent.getParcelableExtra("parent_uri");

        Uri file = intent.getParcelableExtra(FileBrowserActivity.CONVERTED_FILE_URI_KEY);
        // Either missing extra ends handling here, so no navigation or counted action happens.
        if (parentFolder == null || file == null) {
            browser.makeSnackbar(browser.getString(R.string.md_file_conversion_in_progress)).show();
            return;
        }

        boolean isShow = intent.getBooleanExtra("is_show_existing", false);
        if (isShow) {
            browser.openShortcut(parentFolder, file);
        } else {
            boolean autoNavigate = intent.getBooleanExtra("autoNavigate", false);
            Uri myFilesUri = CloudUris.getRootUri();
            // The root cloud URI is shown with the localized my-files label rather than its URI
            // file name.
            String parentName = UriUtils.isSameUri(parentFolder, myFilesUri) ? browser.getString(R.string.my_files) :
                    UriOps.getFileName(parentFolder);
            Snackbar snackbar = browser.makeSnackbar(browser.getString(R.string.file_saved_to_destination, UriOps.getFileName(file), parentName));
            Fragment fm = browser.getCurrentFragment();
            // The file counts as visible only when a BrivaRia shows the same folder.
            boolean isCurrent = fm instanceof BrivaRia
                    && UriUtils.isSameUri(parentFolder, browser.currentLocation.uri);
            // Example: browsing another folder with autoNavigate false gives the snackbar a
            // show-file action; browsing the same folder, or autoNavigate true, opens the file
            // right away and the snackbar has no action.
            if (!isCurrent && !autoNavigate) {
                snackbar.setAction(R.string.show_file, new BrowserTabClickListener(browser, parentFolder, file));
            } else {
                browser.openShortcut(parentFolder, file);
            }
            // The callback is attached in both branches, so every saved-file snackbar reports a
            // conversion action.
            snackbar.addCallback(new LorneZoSnackbarCallback(CountedAction.CONVERT, browser.navigator));
            snackbar.show();
        }
    }
}
