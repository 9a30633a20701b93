/*
 * Paste dialog controller whose conflict step lists the incoming entries for an upload-limit
 * dialog and blocks the paste thread until that dialog reports a button. handleConflicts fills the
 * list and waits through waitForDialog on the shared dialogShowing flag. onClick records the
 * button, clears the flag and wakes waiters with notifyAll. All these methods synchronize on this
 * object. restoreDialog rebuilds the pending dialog for a returning activity, checking upgrade
 * eligibility off the main thread.
 */
package com.fenlerel.files;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitItem;
import com.fenlerel.libfilemng.copypaste.PasteDialogController;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.soldatra.R;
import app.concurrent.VoidTask;
import filesource.FileEntry;
import com.fenlerel.registration2.LicenseManager;

import java.util.ArrayList;
import java.util.List;

public final class UploadLimitCopyHelper extends PasteDialogController
{
	public static final int NO_RESULT = 0;

	@Nullable
	public UploadLimitDialogFragment uploadLimitDialog;

	/**
	 * A one-element array, so the same flag object is shared by reference with waitForDialog.
	 */
	public final boolean[] dialogShowing =
	{
		false
	};

	public final ArrayList<UploadLimitItem> uploadLimitItems = new ArrayList<>();

	/**
	 * Holds -1 until handleConflicts runs, then the full input count, including entries beyond the
	 * listed ones.
	 */
	public int totalItemCount = -1;
	/**
	 * Largest decrypted size among listed entries, or -1 before any has been seen.
	 */
	public long largestItemSize = -1L;

	@Override
	@UiThread
	public final synchronized void onDialogStateChanged()
	{
		// While this dialog is up, state changes only wake waiting threads and skip the base
		// handling.
		if (uploadLimitDialog != null && dialogShowing[0])
		{
			notifyAll();
			return;
		}

		super.onDialogStateChanged();
	}

	@Override
	public final synchronized boolean handleConflicts(@NonNull PasteTask task, @NonNull List<FileEntry> in)
	{
		totalItemCount = in.size();

		int truncateSize = in.size();
		// At most 100 entries are listed; for example, 250 inputs list 100 rows plus a summary row
		// counting the other 150.
		boolean showThreshold = totalItemCount > 100;
		if (showThreshold)
		{
			truncateSize = 100;
		}

		for (int i = 0; i < truncateSize; i++)
		{
			FileEntry fileEntry = in.get(i);

			long offset = fileEntry.getDecryptedSize();

			if (offset > largestItemSize)
				largestItemSize = offset;

			uploadLimitItems.add(new UploadLimitItem(
					fileEntry.getName(),
					fileEntry.getDecryptedSize(),
					fileEntry.getMimeTypeName(),
					false));
		}

		if (showThreshold)
		{
			// The summary row has zero size, no mime type and true as its last flag, unlike the
			// listed rows.
			uploadLimitItems.add(new UploadLimitItem(
					BaseApplication.getStringWithArgs(R.string.upload_file_limit_dialog_list_threshold_label, totalItemCount - truncateSize),
					0L,
					null,
					true));
		}

		// clickedButton is read once this returns, so it must by then hold the button that onClick
		// recorded.
		waitForDialog(task, dialogShowing);

		// Neutral still cancels, since only positive continues, but it suppresses the
		// canceled-operation message.
		if (clickedButton == DialogInterface.BUTTON_NEUTRAL)
		{
			task.args.skipCanceledOpMsg = true;
		}

		return clickedButton == DialogInterface.BUTTON_POSITIVE;
	}

	@Override
	public final synchronized void onClick(DialogInterface dialog, int which)
	{
		if (dialog instanceof UploadLimitDialogFragment)
		{
			clickedButton = which;
			// Clearing the dialog and flag before notifyAll sends later state changes and restores
			// to the base handling.
			uploadLimitDialog = null;
			dialogShowing[0] = false;
			notifyAll();
			return;
		}

		super.onClick(dialog, which);
	}

	@Override
	@UiThread
	public final synchronized void restoreDialog(@NonNull final AppCompatActivity activity)
	{
		// Only a dialog still awaiting an answer is rebuilt here; otherwise the base controller
		// restores its own.
		if (dialogShowing[0])
		{
			// Whether an upgrade can lift the limit is decided in the background; the dialog is
			// built on the main thread.
			new VoidTask(() -> {
				boolean canUpgrade = LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium();
				BaseApplication.mainHandler.post(new UploadLimitRunnable(this, canUpgrade, activity));
			}).start();
			return;
		}

		super.restoreDialog(activity);
	}
}
