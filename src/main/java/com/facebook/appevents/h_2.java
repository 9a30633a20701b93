package com.facebook.appevents;

import android.net.Uri;
import android.view.View;


import com.fenlerel.android.ui.VisibleBottomScrollView;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.office.chat.pending.PendingUploadsManager;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

import app.offline.OfflineFileDatabase;


/**
 * b picks the case and the type d is cast to. A mismatch throws ClassCastException when run.
 */
public final class h_2 implements Runnable
{
	public final int b;
	public final Object d;

	public h_2(Object obj, int i)
	{
		b = i;
		d = obj;
	}

	@Override
	public final void run()
	{
		switch (this.b)
		{
		case 3:
		{
			final VisibleBottomScrollView visibleBottomScrollView = (VisibleBottomScrollView) this.d;
			visibleBottomScrollView.fullScroll(View.FOCUS_DOWN);
			return;
		}
		case 5:
			BackupManager.startUpdateCheck();
			return;
		case 9:
		{
			final Uri uri = (Uri) this.d;
			OfflineFileDatabase.getInstance().removeByCloudUri(uri);
			PendingUploadsManager.removePending(uri, null);
			return;
		}
		default:
			((ShareOptionsBottomPickerDialogFragment) this.d).dismiss();
			return;
		}
	}
}
