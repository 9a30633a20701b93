/*
 * Starts a password reset for a login dialog's email as an asynchronous network call. The
 * resetRequest flag picks the Auth endpoint: resetPasswordRequest when true, resetPassword when
 * false. Both branches get an auth API provider from the dialog's ConnectClient, wrap the call,
 * bind it to the client's login dialog through ApiCallAdapter and enqueue it.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.connect.client.connect.ConnectClient;
import com.fenlerel.connect.client.utils.NetworkActionRunner;
import com.fenlerel.connect.common.api.Auth;

import connectapi.ApiCall;
import connectapi.ApiResponseCallback;
import connectapi.ConnectApiProvider;

import app.connect.dialogs.LoginBaseDialog;
import app.connect.dialogs.ResetPasswordCallback;

import connectsupport.ApiCallAdapter;
import connectsupport.ConnectLog;

public class PasswordResetAction implements NetworkActionRunner.NetworkAction {
	public final String email;
	public final boolean resetRequest;
	public final LoginBaseDialog client;

	public PasswordResetAction(LoginBaseDialog client, String email, boolean resetRequest) {
		this.client = client;
		this.email = email;
		this.resetRequest = resetRequest;
	}

	@Override
	public void execute() throws Throwable {
		LoginBaseDialog client = this.client;
		String email = this.email;
		boolean resetRequest = this.resetRequest;

		// One callback is built before the branch, so both endpoints report to the same dialog and
		// email.
		ResetPasswordCallback callback = new ResetPasswordCallback(client, email);
		if (resetRequest) {
			ConnectClient connectClient = client.connectClient;
			ConnectLog.log("requestResetPassword");
			ConnectApiProvider apiProvider = connectClient.createAuthClient();
			ApiCall call = apiProvider.wrap(apiProvider.create(Auth.class).resetPasswordRequest(email));
			ApiCall boundCall = ApiCallAdapter.attach(connectClient.getLoginDialog(), call);
			// enqueue only schedules the request; the result reaches ResetPasswordCallback later
			// through ApiResponseCallback.
			boundCall.enqueue(new ApiResponseCallback(boundCall, callback));
		} else {
			ConnectClient connectClient = client.connectClient;
			// The false branch logs under a different name from its endpoint, resetPassword.
			ConnectLog.log("resendPassword");
			ConnectApiProvider apiProvider = connectClient.createAuthClient();
			ApiCall call = apiProvider.wrap(apiProvider.create(Auth.class).resetPassword(email));
			ApiCall boundCall = ApiCallAdapter.attach(connectClient.getLoginDialog(), call);
			boundCall.enqueue(new ApiResponseCallback(boundCall, callback));
		}
	}
}
