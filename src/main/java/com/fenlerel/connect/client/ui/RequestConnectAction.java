/*
 * Starts a connect request through the sign-in provider registered under connectionId. Status goes
 * to a new StatusCallback of the owner dialog.
 */
package com.fenlerel.connect.client.ui;

import androidx.annotation.NonNull;

import app.connect2.SignInProvider;
import app.util.ConnectLog;
import app.util.NetworkActionRunner;

import com.fenlerel.connect.client.connect.ConnectManager;

public final class RequestConnectAction implements NetworkActionRunner.NetworkAction
{
	public final SignInDialog owner;
	/**
	 * Key into connection.signInProviders. The value found is cast to SignInProvider.
	 */
	public final long connectionId;

	public RequestConnectAction(@NonNull SignInDialog owner, long connectionId)
	{
		this.owner = owner;
		this.connectionId = connectionId;
	}

	@Override
	public void execute() throws Throwable
	{
		ConnectManager connection = owner.connection;
		// Inner-class instance, bound to the owner dialog.
		SignInDialog.StatusCallback cb = owner.new StatusCallback();
		ConnectLog.log("requestConnect", connectionId);
		((SignInProvider) connection.signInProviders.get(connectionId)).requestConnect(cb);
	}
}
