package com.fenlerel.office;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.UriArrHolder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

import accounts.CloudUris;
import app.core.StoreLinks;
import app.filebrowser.actions.PrivoViaHostActivity;
import eula.EulaUtils;
import filesource.FileEntry;

/**
 * Screen that hosts the directory chooser for other screens and apps: picking a file or folder,
 * saving as, opening, showing versions (the "mode" extra, a FileSaverMode, with "path" as the
 * start location), and receiving shared files (SEND, SEND_MULTIPLE). The chosen uri is returned
 * as the result's data.
 */
public class FileSaver extends PrivoViaHostActivity implements DirectoryChooserFragment.ChooserCallbacks {

    /**
     * The folder of the last file opened in Open mode; set by the chooser.
     */
    public static String autoOpenPath;

    public Args args;

    /**
     * Set by a subclass that reports failures itself.
     */
    public boolean skipErrorToast;

    /**
     * What the intent asks for.
     */
    public static class Args {
        public FileSaverMode mode = FileSaverMode.PickFile;
        @Nullable
        public Uri initialDir;
        public boolean isSendIntent;
        public final UriArrHolder sendUris = new UriArrHolder();
        @Nullable
        public String sendText;
        public boolean isSaveToDrive;
        public boolean isSaveACopyOS;
        public boolean shouldOpenRestoredFileVersion = true;
        @Nullable
        public String extension;
        @Nullable
        public String title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = readArgs(getIntent());
        if (savedInstanceState == null) {
            showEulaIfNeeded();
        }
    }

    public static Args readArgs(Intent intent) {
        Args args = new Args();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            args.isSendIntent = true;
            args.mode = FileSaverMode.PickFolder;
            List<Uri> uris = new ArrayList<>();
            if (Intent.ACTION_SEND.equals(action)) {
                Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream != null) {
                    uris.add(stream);
                }
            } else {
                ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streams != null) {
                    for (Parcelable p : streams) {
                        if (p instanceof Uri) {
                            uris.add((Uri) p);
                        }
                    }
                }
            }
            args.sendUris.arr = uris;
            // Shared text is saved as a file only when nothing else was shared.
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (uris.isEmpty() && !TextUtils.isEmpty(text)) {
                args.sendText = text.toString();
            }
        } else {
            Object mode = intent.getSerializableExtra("mode");
            if (mode instanceof FileSaverMode) {
                args.mode = (FileSaverMode) mode;
            }
            args.initialDir = intent.getParcelableExtra("path");
        }
        args.isSaveToDrive = intent.getComponent() != null
                && "com.fenlerel.files.SaveToDriveHandlerActivity".equals(intent.getComponent().getClassName());
        args.isSaveACopyOS = intent.getBooleanExtra("extra_os_save_a_copy", false);
        args.shouldOpenRestoredFileVersion = intent.getBooleanExtra("extra_should_open_restored_file_version", true);
        args.extension = intent.getStringExtra("extension");
        args.title = intent.getStringExtra("title");
        return args;
    }

    /**
     * Nothing is to accept here; the edition's saver shows its terms first.
     */
    public void showEulaIfNeeded() {
        continueAfterEula();
    }

    public void continueAfterEula() {
        showDirectoryChooser(null);
    }

    /**
     * The terms screen of showEulaIfNeeded (request 4): accepted, the saver goes on; refused, it
     * closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            continueAfterEula();
        } else {
            finish();
        }
    }

    /**
     * Shows the chooser unless it is shown already (or the terms are not accepted yet). Without a
     * location it starts where the calling app last picked, else in My files when signed in.
     */
    public void showDirectoryChooser(@Nullable Uri location) {
        if (isFinishing() || getDirectoryChooser() != null || !EulaUtils.isAccepted()) {
            return;
        }
        if (location == null) {
            location = args.initialDir;
        }
        if (location == null) {
            String caller = getCallingActivity() != null ? getCallingActivity().getPackageName() : "null";
            if (args.isSaveToDrive) {
                caller = "com.fenlerel.files.SaveToDriveHandlerActivity";
            }
            String last = BaseApplication.get().getSharedPreferences("PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS",
                    Context.MODE_PRIVATE).getString(caller, null);
            if (last != null) {
                location = Uri.parse(last);
            } else if (BaseApplication.getLoginInstance().isLoggedIn()) {
                location = CloudUris.getRootUri();
            } else {
                location = FileEntry.ROOT_URI;
            }
        }
        ChooserArgs chooserArgs = DirectoryChooserFragment.buildArgs(args.mode.chooserMode, location, false, null, null);
        chooserArgs.isSaveToDrive = args.isSaveToDrive;
        chooserArgs.isSaveACopyOS = args.isSaveACopyOS;
        chooserArgs.shouldOpenRestoredFileVersion = args.shouldOpenRestoredFileVersion;
        chooserArgs.extOriginal = args.extension;
        chooserArgs.title = args.title;
        if (args.isSendIntent) {
            chooserArgs.title = getString(R.string.save_as_menu);
        }
        DirectoryChooserFragment.newInstance(chooserArgs).showInActivity(this);
    }

    @Nullable
    public final DirectoryChooserFragment getDirectoryChooser() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment.TAG");
        return fragment instanceof DirectoryChooserFragment ? (DirectoryChooserFragment) fragment : null;
    }

    /**
     * The chooser that is shown (only called while it is).
     */
    public final DirectoryChooserFragment getChooserFragment() {
        DirectoryChooserFragment chooser = getDirectoryChooser();
        Debug.checkAssert(chooser != null);
        return chooser;
    }

    /**
     * A file was chosen (or a target to save to): its uri is the result. Returns whether the
     * chooser may close.
     */
    public boolean onSave(Uri destParentUri, Uri destUri, @Nullable FileEntry existing,
                          String fileName, String ext, String fileMime) {
        Intent result = new Intent();
        result.setData(destUri);
        result.putExtra("parent_uri", destParentUri);
        result.putExtra("name", fileName);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        setResult(Activity.RESULT_OK, result);
        finish();
        return true;
    }

    /**
     * A folder was chosen: its uri is the result. Returns whether the chooser may close.
     */
    public boolean onFolderChosen(Uri folderUri) {
        Intent result = new Intent();
        result.setData(folderUri);
        setResult(Activity.RESULT_OK, result);
        finish();
        return true;
    }

    @Override
    public final boolean saveEntry(Uri uri, Uri fileUri, @Nullable FileEntry entry, String mimeType, String ext, String fileName) {
        return onSave(uri, fileUri, entry, fileName, ext, mimeType);
    }

    /**
     * Several entries were picked: the first is the data, all of them the clip data.
     */
    @Override
    public final boolean saveEntries(FileEntry[] entries) {
        if (entries == null || entries.length == 0) {
            return false;
        }
        Intent result = new Intent();
        result.setData(entries[0].getUri());
        ClipData clip = ClipData.newRawUri(null, entries[0].getUri());
        for (int i = 1; i < entries.length; i++) {
            clip.addItem(new ClipData.Item(entries[i].getUri()));
        }
        result.setClipData(clip);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(Activity.RESULT_OK, result);
        finish();
        return true;
    }

    @Override
    public final boolean openDirectory(Uri uri) {
        return onFolderChosen(uri);
    }

    @Override
    public final void cancelOperation() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The locked vault was chosen and closed the chooser; nothing is left to show.
     */
    @Override
    public final void onVaultClosed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Whether the intent is one of the file saver's (it carries a FileSaverMode).
     */
    public static boolean isFileSaverIntent(@Nullable Intent intent) {
        return intent != null && intent.getSerializableExtra("mode") instanceof FileSaverMode;
    }

    /**
     * Shows the uploads that are waiting (in the pending uploads location when no uri is given);
     * the screen shows what the upload task taskId waits on (its conflict dialog), as the progress
     * screen does.
     */
    public static void showPendingUploads(Activity activity, @Nullable Uri uri, int taskId) {
        Intent intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", uri != null ? uri : FileEntry.pendingUploadsUri);
        intent.putExtra("mode", FileSaverMode.PendingUploads);
        intent.putExtra("taskId", taskId);
        activity.startActivity(intent);
    }

    /**
     * Continues in a new saver on the uri (an account that was just added), in the given mode;
     * its result goes to this saver's caller.
     */
    public static void openUriWithMode(Uri uri, FileSaverMode mode, Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FileSaver.class);
        intent.putExtra("path", uri);
        intent.putExtra("mode", mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The installed file manager cannot open cloud files: offers to install (update) it.
     */
    public static void showInstallPrompt(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String link = StoreLinks.getStoreLink("", 8);
        if (link == null) {
            Debug.wtf();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.install_file_commander_v2)
                .setPositiveButton(R.string.install_now, (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (Exception e) {
                        Debug.wtf(e);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
