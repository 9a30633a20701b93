/*
 * Continues the vault flow after a storage permission request. When permission is granted it
 * rescans the vault locations. It then either runs the protection check at once or, if vaults
 * exist both on internal storage and on the removable card, first asks the user which one to
 * continue with. A denial is passed straight on to the wrapped callback.
 */
package com.fenlerel.libfilemng.vault;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.convert.VaultDialogListener;
import app.core.PermissionCallback;

public final class StoragePermissionCallback implements PermissionCallback
{

    public final PermissionCallback callback;
    public final Activity activity;

    public StoragePermissionCallback(PermissionCallback callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void onPermissionResult(boolean granted)
    {
        PermissionCallback callback1 = callback;
        Activity activity1 = activity;
        if (granted)
        {
            VaultUtils.refresh();
            // The task checks the access to the chosen vault's folder and reports to the callback.
            Runnable task = () -> Vault.checkProtection(callback1, activity1);
            // isVaultReady is true only when both locations hold a vault, so the choice is offered
            // only then.
            if (!VaultUtils.isVaultReady())
            {
                task.run();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity1);
                builder.setTitle(R.string.continue_with_vault_on);

                String internal = BaseApplication.getStringById(R.string.internal_storage);
                String external = BaseApplication.getStringById(R.string.external_storage);
                String[] items = new String[] { internal, external };
                // -1 leaves no item preselected; VaultDialogListener receives the task to run
                // after a pick.
                int checked = -1;
                builder.setSingleChoiceItems(items, checked, new VaultDialogListener(task, 1));

                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        }
        else
        {
            callback1.onPermissionResult(false);
        }
    }

    @Override
    public final void onRequestResult(boolean granted, boolean granted_all)
    {
        // granted_all is ignored; only the main grant flag decides.
        onPermissionResult(granted);
    }
}
