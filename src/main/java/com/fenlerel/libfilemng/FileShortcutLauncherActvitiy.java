/*
 * Opens the file behind a shortcut intent. For non-local Uris, openFromShortcut builds a
 * ConversionRequest from the intent's data, type and extras and passes it to FileOpener. For local
 * files, opening is deferred to FileShortcutLauncher, which StoragePermissionDialog receives.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlerel.android.PremiumGuardActivity;
import com.fenlerel.android.ui.Debug;

import app.filebrowser.actions.FileOpener;
import app.filebrowser.actions.ConversionRequest;
import app.filebrowser.actions.FileShortcutLauncher;
import app.browser.vault.ShortcutHelper;
import app.util.StoragePermissionDialog;

/**
 * Non-local URIs are opened directly and the activity finishes. Local file URIs are opened by
 * FileShortcutLauncher only after the storage permission dialog.
 */
public class FileShortcutLauncherActvitiy extends PremiumGuardActivity {
    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Skips all work when super.onCreate has already started finishing, e.g. when the guard
        // base class refuses access.
        if (isFinishing())
            return;

        Uri uri = getIntent().getData();
        if (!ShortcutHelper.isLocalFileUri(uri)) {
            openFromShortcut(uri);
            finish();
            return;
        }

        // On this path the activity is not finished here; FileShortcutLauncher, holding this
        // activity and the Uri, is what StoragePermissionDialog receives.
        FileShortcutLauncher onDone = new FileShortcutLauncher(this, uri);
        StoragePermissionDialog.show(this, onDone);
    }

    public final void openFromShortcut(Uri uri) {
        String ext = getIntent().getStringExtra("ext");

        String parentStrUri = getIntent().getStringExtra("parent-str-uri");
        // The parent is optional and stays null when the "parent-str-uri" extra is absent.
        Uri parent = (parentStrUri != null) ? Uri.parse(parentStrUri) : null;

        String entryStrUri = getIntent().getStringExtra("entry-string-uri");
        Uri entry = (entryStrUri != null) ? Uri.parse(entryStrUri) : null;

        // Requires the data Uri, the "ext" extra and the "entry-string-uri" extra. If any is
        // missing, nothing opens, yet onCreate still finishes the activity afterwards.
        if (Debug.assrt(uri != null && ext != null && entry != null)) {
            ConversionRequest req = new ConversionRequest(uri);
            req.mimeType = getIntent().getType();
            req.extension = ext;
            req.parentUri = parent;
            req.name = UriOps.getIntentFileName(getIntent());
            req.entry = entry;
            req.activity = this;
            // All intent extras are passed along, so FileOpener sees the same extras the shortcut
            // carried.
            req.extras = getIntent().getExtras();

            FileOpener.openFile(req);
        }
    }
}
