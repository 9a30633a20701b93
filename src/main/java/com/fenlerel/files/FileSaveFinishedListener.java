/*
 * Paste-result callback for a file save that finishes the saver before anything else. On failure
 * it shows an error toast unless the saver suppresses it. On success it shows a toast giving how
 * many files were saved and where. The location text is built from the location chain of the saved
 * URI.
 */
package com.fenlerel.files;

import android.net.Uri;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.soldatra.R;

import java.util.List;

public final class FileSaveFinishedListener implements PasteResultListener
{
	public final MdFileSaver fileSaver;
	public final Uri savedUri;

	public FileSaveFinishedListener(MdFileSaver fileSaver, Uri savedUri)
	{
		this.fileSaver = fileSaver;
		this.savedUri = savedUri;
	}

	@Override
	public final void onPasteFinished(PrivoViaManager.OpType type, PrivoViaManager.OpResult result, List pasted, PasteArgs args, Throwable error)
	{
		fileSaver.finish();
		if (result != PrivoViaManager.OpResult.Success)
		{
			if (!fileSaver.skipErrorToast)
			{
				Toast.makeText(BaseApplication.get(), R.string.dropbox_stderr, Toast.LENGTH_LONG).show();
			}
			return;
		}

		List<LocationInfo> locs = UriOps.getLocationInfo(savedUri);
		// locMsg stays empty unless the list passes this check.
		boolean success = Debug.checkAssert(locs.size() > 0);
		String locMsg = "";
		if (success) {
			locMsg = "" + locs.get(0).name;
		}
		// One entry gives "A"; two give "A > B"; three or more give "A > … > Z", showing only the
		// first and last names.
		if (locs.size() > 1) {
			if (locs.size() > 2) {
				locMsg = locMsg + " > \u2026";
			}
			locMsg = locMsg + " > " + locs.get(locs.size() - 1).name;
		}

		// The count picks the plural form and also fills the first format argument, with locMsg
		// filling the second.
		int qty = pasted.size();
		String msg = BaseApplication.get().getResources().getQuantityString(R.plurals.files_saved_to,
			qty, qty, locMsg);

		Toast.makeText(BaseApplication.get(), msg, Toast.LENGTH_LONG).show();
	}
}
