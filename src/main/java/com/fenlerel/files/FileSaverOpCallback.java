/*
 * Handles the end of a paste operation run on behalf of a file saver. It finishes the saver and
 * then reports the outcome. A failure shows an error toast. A success shows a pluralized message
 * that names where the files went, built from the location chain of the target uri captured at
 * construction.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.widget.Toast;

import app.tasks3.ToastHelper;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.soldatra.R;

import java.util.List;

public final class FileSaverOpCallback implements PasteResultListener {

    @Override
    public final void onOperationFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult opResult, List list, PasteArgs pasteArgs) {
        final FcFileSaver saver = fileSaver;
        final Uri uri = this.uri;
        // The saver is finished on every outcome, before any result is reported.
        saver.finish();
        if (opResult != PrivoViaManager.OpResult.Success) {
            // No error toast is shown when the saver reports that it has been stopped.
            if (!saver.isStopped()) {
                ToastHelper.showToast(R.string.dropbox_stderr, Toast.LENGTH_LONG);
            }
            return;
        }
        String txt = "";
        final List<LocationInfo> locInfos = UriOps.getLocationInfos(uri);
        // The first location name is added only when Debug.check returns true for a non-empty
        // list, so an empty list leaves the label empty.
        boolean r = Debug.check(locInfos.size() > 0);
        if (r)
            txt += locInfos.get(0).name;

        // With more than one location, a second name follows " > ", and " > …" is inserted first
        // when there are over two; three locations therefore read "First > … > Name".
        if (locInfos.size() > 1) {
            if (locInfos.size() > 2)
                txt += " > \u2026";
            txt += " > " + ((LocationInfo) androidx.appcompat.view.menu.b_2.a(locInfos, 1)).name;
        }

        // list.size() both picks the plural form and fills the first format argument; the built
        // label fills the second.
        String msg = BaseApplication.get().getResources().getQuantityString(R.plurals.files_saved_to, list.size(), list.size(), txt);
        androidx.constraintlayout.helper.widget.b_2.a(msg, Toast.LENGTH_LONG);

    }

    public final FcFileSaver fileSaver;
    public final Uri uri;

    public FileSaverOpCallback(final FcFileSaver fileSaver, final Uri uri) {
        this.fileSaver = fileSaver;
        this.uri = uri;
    }
}
