/*
 * Guards NetworkActions with a connectivity check: run executes the action only when NetworkUtils
 * reports a connection, and otherwise shows the no-internet dialog instead.
 */
package com.fenlerel.connect.client.utils;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;

import com.fenlerel.login.AccountFeatures;
import com.fenlerel.office.exceptions.ExceptionDialogs;

import java.util.Objects;
import java.util.concurrent.Executor;

import nd.NetworkUtils;
import o8.Log2;
import wc.DeviceUtils;

public class NetworkActionRunner {
    public static boolean isNetworkAvailable() {
        Executor executor = DeviceUtils.executor;
        return NetworkUtils.isConnected();
    }

    public static void run(Activity activity, NetworkAction action) {
        if (!isNetworkAvailable()) {
            // Throws NullPointerException if the account manager is null, so the dialog is then
            // not shown.
            Objects.requireNonNull((AccountFeatures) BaseApplication.get().getAccountManager());
            ExceptionDialogs.showNoInternetDialog(activity, null);

            return;
        }

        try {
            action.execute();
        } catch (Throwable e) {
            Log2.log("error executing network action", e);
        }
    }

    public interface NetworkAction {
        public void execute() throws Throwable;
    }
}
