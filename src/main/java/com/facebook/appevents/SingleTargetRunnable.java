/*
 * Runs one deferred action on a single captured target, chosen by kind: scrolling a view to its
 * bottom, starting a backup update check, clearing a cloud Uri from offline storage and pending
 * uploads, or dismissing a share picker.
 */
package com.facebook.appevents;

import android.net.Uri;
import android.view.View;


import com.fenlerel.android.ui.VisibleBottomScrollView;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.office.chat.pending.PendingUploadsManager;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

import app.offline.OfflineFileDatabase;


/**
 * kind picks the case and the type target is cast to. A mismatch throws ClassCastException
 * when run.
 */
public final class SingleTargetRunnable implements Runnable
{
	public final int kind;
	public final Object target;

	public SingleTargetRunnable(Object obj, int i)
	{
		kind = i;
		target = obj;
	}

	@Override
	public final void run()
	{
		switch (this.kind)
		{
		case 3:
		{
			final VisibleBottomScrollView visibleBottomScrollView = (VisibleBottomScrollView) this.target;
			visibleBottomScrollView.fullScroll(View.FOCUS_DOWN);
			return;
		}
		// Kind 5 never reads target, so it may be null here.
		case 5:
			BackupManager.startUpdateCheck();
			return;
		case 9:
		{
			final Uri uri = (Uri) this.target;
			OfflineFileDatabase.getInstance().removeByCloudUri(uri);
			PendingUploadsManager.removePending(uri, null);
			return;
		}
		// Any kind other than 3, 5 or 9 lands here.
		default:
			((ShareOptionsBottomPickerDialogFragment) this.target).dismiss();
			return;
		}
	}
}
