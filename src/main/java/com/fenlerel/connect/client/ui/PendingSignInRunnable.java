/*
 * Acts on a PendingSignIn when run, and its connection must be set by then. In the sign-out
 * branch, the pending object is handed to UploadParams with 2, and the completion is not run here.
 */
package com.fenlerel.connect.client.ui;

import app.connect2.TokenState;
import app.tasks.UploadParams;

import com.fenlerel.connect.client.connect.ConnectManager;

public final class PendingSignInRunnable implements Runnable
{
	public final PendingSignIn pending;

	public PendingSignInRunnable(PendingSignIn pending)
	{
		this.pending = pending;
	}

	@Override
	public void run()
	{
		ConnectManager connection = pending.connection;
		// Signs out the current user first, otherwise runs the completion right away
		if (connection.getUser() != null)
			connection.signOut(new UploadParams(pending, 2), null, new TokenState(false));
		else if (pending.completion != null)
			pending.completion.run();
	}
}
