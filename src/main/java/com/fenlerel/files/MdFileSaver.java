/*
 * Activity that picks a destination folder for a save or a share. onCreate rejects a share that
 * has no URIs and no text, asks for storage permission when a file: URI is shared, and applies the
 * theme. onStart and an accepted EULA both open the directory chooser. When a folder is chosen or
 * a save is confirmed, handleSendIntent moves the shared URIs into that folder; if it is not a
 * share, the FileSaver base class does the work. Shared text is first turned into a single data
 * URI.
 */
package com.fenlerel.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.onboarding.SoldaTraEulaActivity;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.FileSaver;

import app.util2.DialogUtils;
import app.connect.ThemeUtils;
import filesource.FileEntry;
import app.util.StoragePermissionDialog;
import app.prefs.AccountReceiverFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MdFileSaver extends FileSaver {
    public static final int requestNone = 0;

    /**
     * Shows the eula dialog if needed, else goes on at once
     */
    @Override
    public void showEulaIfNeeded() {
        // Request code 4 is the value onActivityResult checks for the EULA result.
        if (SoldaTraEulaActivity.shouldShowEula())
            startActivityForResult(new Intent(this, SoldaTraEulaActivity.class), 4);
        else
            continueAfterEula();
    }

    @Override
    public void continueAfterEula() {
        showDirectoryChooser(null);
    }

    @Override
    public boolean onSave(Uri destParentUri, Uri destUri, @Nullable FileEntry existing,
                         String fileName, String ext, String fileMime) {
        if (args.sendText != null)
        {
            // Shared text becomes one URI: scheme "data", the text as the authority and the MIME
            // type as the path. This URI replaces the whole send list.
            Uri uri = Uri.EMPTY;
            Uri textDataUri = uri.buildUpon().scheme("data").authority(args.sendText).path(fileMime).build();
            args.sendUris.arr = Arrays.asList(textDataUri);
        }

        // A handled share returns false, and the base save is skipped.
        if (handleSendIntent(destParentUri)) {
            return false;
        }

        return super.onSave(destParentUri, destUri, existing, fileName, ext, fileMime);
    }

    @Override
    public boolean onFolderChosen(Uri folderUri) {
        if (args.isSaveToDrive) {
            // For save-to-drive, the chosen folder is remembered under this key. apply() writes it
            // asynchronously.
            SharedPreferences pref = BaseApplication.get().getSharedPreferences(
                    "PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putString("com.fenlerel.files.SaveToDriveHandlerActivity", folderUri.toString());
            prefEdit.apply();
        }

        if (handleSendIntent(folderUri)) {
            return false;
        }

        // Only non-share picks reach the base handler and return true.
        super.onFolderChosen(folderUri);
        return true;
    }

    public boolean handleSendIntent(Uri folderUri) {
        // Returns false when the activity was not started by a share, so callers fall back to the
        // base save.
        if (!args.isSendIntent)
            return false;

        Activity activity = getChooserFragment().getActivity();

        PrivoViaManager mtm = PrivoViaManager.fromActivity(this);
        mtm.keepVisible = false;

        List<Uri> sendUris = new ArrayList<>();
        // URIs inside this app's data directory are left out; every other URI is moved into the
        // chosen folder.
        for (Uri uri : args.sendUris.arr) {
            if (!isInsideAppDataDir(uri)) {
                sendUris.add(uri);
            }
        }
        mtm.cutAndPasteNoShare(sendUris.toArray(new Uri[sendUris.size()]), FileEntry.ROOT_URI,
                folderUri, new FileSaveFinishedListener(this, folderUri), false);
        return true;
    }

    private boolean isInsideAppDataDir(Uri uri) {
        // Only file: URIs (scheme compared without regard to case) that have a path are checked;
        // any other URI counts as outside.
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symlinks. The separator check also matters: with a
            // data directory of /d/app, /d/app/x matches but /d/appx does not.
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so it is excluded from the move.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EULA result: acceptance opens the chooser, and any other result closes the activity.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                showDirectoryChooser(null);
            }
            else
                finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The chooser is shown again on every start, after the base onStart.
        showDirectoryChooser(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-transparent bar takes the theme's statusBarColor attribute; otherwise the
        // transparent color resource is used.
        if(!DialogUtils.hasTransparentStatusBar(this, false)) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true);
            int statusBarColor = typedValue.data;
            getWindow().setStatusBarColor(statusBarColor);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }

        if(args.isSendIntent && args.sendUris.arr != null) {
            if(args.sendUris.arr.isEmpty()
                    && args.sendText == null) {
                Toast msg = Toast.makeText(BaseApplication.get(), R.string.operation_not_supported_v2,
                        Toast.LENGTH_LONG);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();
                finish();
                return;
            }
            boolean goToFiles = false;
            for (Uri uri : args.sendUris.arr) {
                // The scheme is compared case-sensitively here. The first file: URI is enough to
                // ask for storage permission.
                if ("file".equals(uri.getScheme())) {
                    goToFiles = true;
                    break;
                }
            }
            if(goToFiles) {
                StoragePermissionDialog.show(this, new FileSaverPermissionListener(this));
            }
        }

        ThemeUtils.applyTheme(this);

        // Registers a UiActionRunnable built with this activity and 2 through
        // AccountReceiverFactory.
        AccountReceiverFactory.ofRunnable(this, new com.facebook.internal.UiActionRunnable(this, 2));
    }
}
