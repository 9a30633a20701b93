package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.fc_common.backup.BackupController;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;
import app.core.BasePermissionCallback;

public final class BackupPermissionCallback extends BasePermissionCallback
{
	public final boolean backupEnabled;
	public final MdBackupSettingsFragment settingsFragment;

	public BackupPermissionCallback(boolean backupEnabled, MdBackupSettingsFragment settingsFragment)
	{
		this.backupEnabled = backupEnabled;
		this.settingsFragment = settingsFragment;
	}

	@Override
	public final void onPermissionResult2(boolean granted)
	{
		// On a grant, the camera scan starts only if backup was enabled, and the backup folders
		// screen opens either way. A denial only shows a short toast.
		if (granted)
		{
			if (backupEnabled)
			{
				BackupController.INSTANCE.startCameraScan(true);
			}

			settingsFragment.host.navigateTo(FileEntry.backupFoldersUri, null, null);
		}
		else
		{
			BaseApplication.showShortToast(R.string.permission_not_granted_msg_short);
		}
	}
}
