/*
 * Sends one of two password requests for an email address to the Auth API as a NetworkAction,
 * chosen by isResetRequest. Both branches take the sign-up dialog's connect client and build an
 * API client from it. They then wrap the Auth call into an AsyncCall and run it through
 * ConnectTaskBuilder on the client's login dialog, with an ApiErrorCallback built from the same
 * dialog and email.
 */
package com.fenlerel.connect.client.ui;

import com.fenlerel.connect.client.connect.FenleRelConnect;
import com.fenlerel.connect.client.utils.NetworkActionRunner;
import com.fenlerel.connect.common.api.Auth;

import java.util.Objects;

import l8.AsyncCall;
import l8.ConnectApiFactory;

import account.dialogs.ApiErrorCallback;
import account.dialogs.SignUpDialog2;

import o8.ConnectTaskBuilder;
import o8.Log2;

public class PasswordRequestAction implements NetworkActionRunner.NetworkAction {
    public final SignUpDialog2 api;
    public final String email;
    public final boolean isResetRequest;

    public PasswordRequestAction(SignUpDialog2 api, String email, boolean isResetRequest) {
        this.api = api;
        this.email = email;
        this.isResetRequest = isResetRequest;
    }

    @Override
    public void execute() throws Throwable {
        SignUpDialog2 api = this.api;
        String email = this.email;
        boolean isResetRequest = this.isResetRequest;
        // One callback serves both branches and is handed to the task's execute.
        ApiErrorCallback errorCallback = new ApiErrorCallback(api, email);

        if (isResetRequest) {
            FenleRelConnect connect = api.connectClient;
            // A null connect client throws NullPointerException here, before any log or request is
            // made; when run through NetworkActionRunner.run, that exception is caught and logged.
            Objects.requireNonNull(connect);
            Log2.log("requestResetPassword");
            ConnectApiFactory apiFactory = connect.createApiClient();
            AsyncCall call = apiFactory.wrap(apiFactory.getApi(Auth.class).resetPasswordRequest(email));
            ConnectTaskBuilder.create(connect.getLoginDialog(), call).execute(errorCallback);
        } else {
            FenleRelConnect connect = api.connectClient;
            Objects.requireNonNull(connect);
            Log2.log("resendPassword");
            ConnectApiFactory apiFactory = connect.createApiClient();
            AsyncCall call = apiFactory.wrap(apiFactory.getApi(Auth.class).resetPassword(email));
            ConnectTaskBuilder.create(connect.getLoginDialog(), call).execute(errorCallback);
        }
    }
}
