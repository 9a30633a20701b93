/*
 * Runs the save/destination-picker activity so that a share (send) intent copies the shared items
 * into the folder or file location the user picks, instead of the normal save path.
 * onFolderSelected and onFileSelected both route through handleSendIntent, which hands the shared
 * uris in args to the PrivoViaManager copy operation and tells the caller to stop. Onboarding is
 * launched with request code 4, and its result is handled in onActivityResult alongside terms
 * acceptance. onCreate rejects a send intent with an empty uri list and no text by showing a toast
 * and finishing.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.FileSaver;
import filesource.FileEntry;

import eula.EulaUtils;
import app.helpers.StoragePermissionDialog;
import app.filebrowser2.ThemeHelper;
import app.login.LifecycleReceivers;
import wc.DeviceUtils;

import java.util.Arrays;
import java.util.Iterator;

public class FcFileSaver extends FileSaver {
    public static final int INITIAL_FLAG = 0;

    @Override
    public boolean onFolderSelected(Uri uri) {
        // The chosen folder is stored before the send check, so it is remembered even when the
        // selection then starts a copy.
        if (args.isSaveToDrive) {
            SharedPreferences.Editor edit = BaseApplication.get().getSharedPreferences("PREFS_DIRECTORY_CHOOSER_APPS_OPENED_LOCATIONS", 0).edit();
            edit.putString("com.fenlerel.files.SaveToDriveHandlerActivity", uri.toString()).apply();
        }
        // For a send intent the copy replaces the default folder handling, and false is returned;
        // otherwise true follows the superclass handling.
        if (handleSendIntent(uri)) {
            return false;
        }
        super.onFolderSelected(uri);
        return true;
    }

    /**
     * Returns false with no side effects unless this is a send intent. Otherwise it copies every
     * shared uri, taken relative to FileEntry.ROOT_URI, into dest, then returns true.
     */
    public final boolean handleSendIntent(Uri dest) {
        if (!args.isSendIntent) {
            return false;
        }
        getChooserFragment().getActivity();
        BrivaRia.DirViewDelegate.DelegateTag delegateTag = BrivaRia.DELEGATE_TAG;
        PrivoViaManager.ItemCounter itemCounter = PrivoViaManager.counter;
        Object taskManager = getPrivoViaManager();
        // The cast below relies on this assertion holding.
        Debug.assertTrue(taskManager instanceof PrivoViaManager);
        PrivoViaManager privoViaManager = (PrivoViaManager) taskManager;
        privoViaManager.hideOnFinish = false;
        privoViaManager.copyFiles((Uri[]) args.sendUris.arr.toArray(new Uri[args.sendUris.arr.size()]), FileEntry.ROOT_URI, dest, new FileSaverOpCallback(this, dest), false);
        return true;
    }

    @Override
    public boolean onFileSelected(Uri dest, Uri newDocUri, @Nullable FileEntry parentEntry, String newDocGenericName, String newDocMimeType, String newDocFmt) {
        // Shared text replaces any shared uri list with one data uri. Its authority holds the text
        // and its path holds the chosen format.
        if (this.args.sendText != null) {
            // Shared text is wrapped in a data uri so that it is saved like a shared file
            args.sendUris.arr = Arrays.asList(Uri.EMPTY.buildUpon().scheme("data").authority(this.args.sendText).path(newDocFmt).build());
        }
        if (handleSendIntent(dest)) {
            return false;
        }
        return super.onFileSelected(dest, newDocUri, parentEntry, newDocGenericName, newDocMimeType, newDocFmt);
    }

    @Override
    public void onTermsAccepted() {
        EulaUtils.onAccepted();
        tryPostAutoSignIn(null);
    }

    @Override
    public void showOnboardingIfNeeded() {
        if (OnBoardingActivity.shouldShowOnboarding()) {
            startActivityForResult(new Intent(this, OnBoardingActivity.class), 4);
        }
        boolean monetizationEnabled = MonetizationUtils.enabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 matches the onboarding launch. RESULT_OK (-1) is treated like accepting
        // the terms, and any other result closes the activity.
        if (requestCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == -1) {
            EulaUtils.onAccepted();
            tryPostAutoSignIn(null);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a transparent status bar, the color comes from a resolved theme attribute.
        if (!DeviceUtils.hasTransparentStatusBar(this, false)) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(16843857, typedValue, true);
            getWindow().setStatusBarColor(typedValue.data);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
        // Setup continues except when a send intent has a non-null, empty uri list and null text.
        // That case falls through to the toast and finishes.
        if (!this.args.isSendIntent || this.args.sendUris.arr == null || !this.args.sendUris.arr.isEmpty() || this.args.sendText != null) {
            boolean hasLocalFiles = false;
            // The scan stops at the first uri with the file scheme, because one such uri is enough
            // to show the storage permission dialog.
            if (this.args.isSendIntent && this.args.sendUris.arr != null) {
                Iterator<Uri> fileUris = this.args.sendUris.arr.iterator();
                while (true) {
                    if (!fileUris.hasNext()) {
                        break;
                    } else if ("file".equals(fileUris.next().getScheme())) {
                        hasLocalFiles = true;
                        break;
                    }
                }
                if (hasLocalFiles) {
                    StoragePermissionDialog.show(this, new AppContext(this));
                }
            }
            ThemeHelper.applyTheme(this);
            LifecycleReceivers.runnableReceiver(this, new androidx.appcompat.widget.e_2(this));
            // Returning here skips the unsupported-operation toast below.
            return;
        }
        Toast toast = Toast.makeText(BaseApplication.get(), R.string.operation_not_supported_v2, 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start retries auto sign-in, as terms acceptance and a successful onboarding result
        // also do.
        tryPostAutoSignIn(null);
    }
}
