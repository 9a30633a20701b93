/*
 * Finishes the login activity when the dialog it is attached to is dismissed while the user is not
 * logged in and the device is online. SignInDialog installs it in file-commander style when the
 * dialog is cancelable. Any exception from finishing is printed and swallowed.
 */
package com.fenlerel.connect.client.ui;

import android.content.DialogInterface;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.util.net.NetworkStatus;

public final class DismissFinishListener implements DialogInterface.OnDismissListener
{
    public final ConnectManager connectManager;

    public DismissFinishListener(ConnectManager connectManager)
    {
        this.connectManager = connectManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        if (!connectManager.isLoggedIn() && NetworkStatus.isConnected())
        {
            try
            {
                connectManager.getLoginActivity().finish();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
