/*
 * Permission callback for the file saver. Both entry points lead to onPermissionResult, which on
 * denial shows a short toast and finishes the saver; a grant does nothing here.
 */
package com.fenlerel.files;

import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;
import app.core.PermissionCallback;

public final class FileSaverPermissionListener implements PermissionCallback
{
	public final MdFileSaver fileSaver;

	public FileSaverPermissionListener(MdFileSaver fileSaver)
	{
		this.fileSaver = fileSaver;
	}

	@Override
	public final void onRequestResult(boolean permissionGranted, boolean handled)
	{
		// The handled flag is ignored.
		onPermissionResult(permissionGranted);
	}

	@Override
	public final void onPermissionResult(boolean granted)
	{
		if (!granted)
		{
			Toast.makeText(BaseApplication.get(),
					BaseApplication.get().getString(R.string.permission_not_granted_msg_short), Toast.LENGTH_SHORT)
					.show();

			fileSaver.finish();
		}
	}
}
