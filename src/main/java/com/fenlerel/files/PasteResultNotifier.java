/*
 * Reacts to the end of a paste into targetUri by closing the saver and then reporting the outcome.
 * On success it builds a short location trail from the target's location list and shows a plural
 * message with the number of pasted URIs. On failure it reports an error only if the saver is not
 * stopped.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;


import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileEntryUtils;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.soldatra.R;

import java.util.List;

public final class PasteResultNotifier implements PasteResultListener {

    public final FcFileSaver saver;
    public final Uri targetUri;

    public PasteResultNotifier(FcFileSaver saver, Uri targetUri) {
        this.saver = saver;
        this.targetUri = targetUri;
    }

    @Override
    public final void onTaskFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List uris, PasteArgs pasteArgs) {
        // The saver is finished before the result is checked, so it closes on both outcomes.
        saver.finish();

        if(result == PrivoViaManager.OpResult.Success) {
            List<LocationInfo> breadcrumbLocations = FileEntryUtils.getLocationInfos(targetUri);
            boolean hasLocations = Debug.assertTrue(breadcrumbLocations.size() > 0);
            String toastMsg = "";
            if (hasLocations) {
                toastMsg += breadcrumbLocations.get(0).name;
            }
            // With three or more locations, the trail is the first name, an ellipsis, then the
            // name of the entry the helper returns for index 1.
            if (breadcrumbLocations.size() > 1) {
                if (breadcrumbLocations.size() > 2) {
                    toastMsg += " > \u2026";
                }
                toastMsg += " > " + ((LocationInfo) androidx.appcompat.view.menu.b_2.a(breadcrumbLocations, 1)).name;
            }

            androidx.constraintlayout.helper.widget.b_2.a(BaseApplication.get().getResources()
                    .getQuantityString(R.plurals.files_saved_to, uris.size(), uris.size(), toastMsg), 1);
        } else {
            if (!saver.isStopped()) {
                com.facebook.internal.h_2.a(R.string.dropbox_stderr, 1);
            }
        }
    }
}
