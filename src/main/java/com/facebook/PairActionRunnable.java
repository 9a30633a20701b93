/*
 * Runs one of three deferred actions on two captured objects chosen by kind: reporting a network
 * error to a result callback, applying a connect dialog's layout, or starting an upload limit
 * check for a file. Each case casts first and second to its own types, so a mismatched pair throws
 * ClassCastException.
 */
package com.facebook;

import android.app.Activity;
import android.view.ViewGroup;

import accounts.CloudUris;

import com.android.volley.VolleyError;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import account.ui.BaseConnectDialog;
import account.ui.DialogLayoutChangeListener;

import java.util.Objects;

import app.remote.ApiResult;
import app.remote.ResultCallback;

import upload.UploadLimitCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that performs one of several unrelated actions, selected by {@code kind},
 * on the two captured objects.
 */
public final class PairActionRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public PairActionRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kinds 2 to 4 have their own case; any other kind does nothing.
        switch (this.kind) {
            case 2:
                VolleyError volleyError = (VolleyError) this.first;
                ((ResultCallback) this.second).onResult(new ApiResult<>(null, new ApiException(ApiErrorCode.clientError, volleyError.getCause()), false));
                return;
            case 3:
                DialogLayoutChangeListener dialogLayoutChangeListener = (DialogLayoutChangeListener) this.first;
                ViewGroup viewGroup = (ViewGroup) this.second;
                BaseConnectDialog connectDialog2 = dialogLayoutChangeListener.dialog;
                Objects.requireNonNull(connectDialog2);
                // Throwables from applyLayout are swallowed, so run returns normally once the
                // dialog is non-null.
                try {
                    connectDialog2.applyLayout(viewGroup);
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 4:
                String str = (String) this.first;
                Activity activity = (Activity) this.second;
                // A null file name throws here before any limit check starts.
                Intrinsics.checkNotNullParameter(str, "$fileName");
                CloudUris.checkUploadLimit(new UploadLimitCallback(str, activity));
                return;
        }
    }
}
