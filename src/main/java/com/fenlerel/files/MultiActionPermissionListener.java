/*
 * Permission callback shared by two owners, chosen by actionType. onRequestResult forwards only
 * the granted flag to onPermissionResult for every type and ignores handled. Type 0 casts the
 * owner to the browser. On a grant it starts vault key generation if the vault is closed, then
 * shows either onboarding or the vault login dialog; a denial does nothing. Any other type casts
 * the owner to a write-storage denial dialog, relays the result to its resultCallback if one is
 * set, and dismisses the dialog in both outcomes.
 */
package com.fenlerel.files;



import app.filebrowser.actions.WriteStorageDenialDialog;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.Vault;
import app.files.VaultOnboardingDialog;
import app.core.PermissionCallback;

public final class MultiActionPermissionListener implements PermissionCallback
{
	public final int actionType;
	public final Object owner;

	@Override
	public final void onRequestResult(boolean permissionGranted, boolean handled)
	{
		switch (actionType)
		{
			case 0:
				onPermissionResult(permissionGranted);
				break;
			case 1:
				onPermissionResult(permissionGranted);
				break;
			default:
				onPermissionResult(permissionGranted);
		}
	}

	@Override
	public final void onPermissionResult(boolean granted)
	{
		switch (actionType)
		{
			case 0:
			{
				SoldaTraBrowser browser = (SoldaTraBrowser) this.owner;
				if (granted)
				{
					if (!Vault.isOpen())
					{
						VAsyncKeygen.createInstance();
					}

					if (VaultOnboardingDialog.shouldShowOnboarding())
					{
						new VaultOnboardingDialog(browser, null, null).show();
					}
					else
					{
						VaultLoginFullScreenDialog dialog = new VaultLoginFullScreenDialog();
						dialog.showInActivity(browser);
					}
				}
				break;
			}
			default:
			{
				WriteStorageDenialDialog dialog = (WriteStorageDenialDialog) this.owner;
				PermissionCallback permissionCallback = dialog.resultCallback;
				if (permissionCallback != null)
				{
					permissionCallback.onPermissionResult(granted);
				}
				dialog.dismiss();
			}
		}
	}

	public MultiActionPermissionListener(Object obj, int i)
	{
		actionType = i;
		owner = obj;
	}
}
