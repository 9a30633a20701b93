/*
 * Holds a deferred sign-in's connection, completion and progress dialog. pendingCount is static
 * and shared by every instance.
 */
package com.fenlerel.connect.client.ui;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.connect.client.connect.ConnectManager;

public final class PendingSignIn
{
	public static int pendingCount;

	public ConnectManager connection;
	public DelayedActionRunnable completion;
	public AlertDialog progressDialog;
}
