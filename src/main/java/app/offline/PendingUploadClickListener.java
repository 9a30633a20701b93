/*
 * Handles the confirmation to remove one pending upload from the pending uploads list. The click
 * removes the upload task, picks the notification text from the remaining entries and runs a
 * SingleTargetRunnable for the entry's uri on a background thread. It then reloads the fragment's
 * list.
 */
package app.offline;

import android.content.DialogInterface;
import android.net.Uri;

import app.bookmarks2.BookmarkManager;
import app.concurrent.BackgroundThread;
import com.facebook.appevents.SingleTargetRunnable;
import com.fenlerel.files.MDApp;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.offline.PendingUploadsFragment;
import debugging.DebugConfig;
import filesource.FileEntry;

import java.util.Objects;

public class PendingUploadClickListener implements DialogInterface.OnClickListener {
	private final PendingUploadsFragment fragment;
	private final FileEntry entry;

	public PendingUploadClickListener(PendingUploadsFragment fragment, FileEntry entry) {
		this.fragment = fragment;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int requestCode = PendingUploadsFragment.REQUEST_CODE;
		Uri entryUri = entry.getUri();
		// The entry must be a PendingUploadEntry, since its task id is read through a cast; any
		// other type throws ClassCastException.
		OfflineUtils.removeTask(fragment.getActivity(), ((PendingUploadEntry) entry).getTaskId());

		// The first other entry with no status name, in list order, becomes the notification
		// subject. When none remains the notification is cancelled; otherwise it is reshown with
		// force, so the removed file's name is replaced.
		PendingUploadEntry firstEntryWithoutError = null;
		// look for another entry without a status to show in the notification
		for (int i = 0; i < fragment.entries.size(); i++) {
			PendingUploadEntry pendingUploadEntry = (PendingUploadEntry) fragment.entries.get(i);
			if (pendingUploadEntry.getStatusName() == null && !pendingUploadEntry.getUri().equals(entry.getUri())) {
				// found the first entry with no error -> this one will be shown in notification
				firstEntryWithoutError = pendingUploadEntry;
				break;
			}
		}

		if (firstEntryWithoutError == null) {
			// no entry -> cancel notification
			OfflineUtils.cancelPendingNotification();
		} else {
			OfflineUtils.showPendingNotification(firstEntryWithoutError.getFileName(), true);
		}

		new BackgroundThread(new SingleTargetRunnable(entryUri, 9)).start();

		// Only an entry without an id gets startTasks and the callback check.
		if (entry.getId() == null) {
			BookmarkManager.startTasks(null, entry);

			onPendingUploadRemoved();
		}
		fragment.reloadEntries();
	}

	/**
	 * Throws NullPointerException when DebugConfig.activityCallbacks is null.
	 */
	private void onPendingUploadRemoved() {
		com.fenlerel.files.ActivityCallbacks callbacks = DebugConfig.activityCallbacks;
		entry.getUri();
		Objects.requireNonNull(callbacks);
	}
}
