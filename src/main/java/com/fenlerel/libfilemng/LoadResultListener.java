/*
 * Relays a load's outcome to a FileBrowserActivity, updating its popups and passing on either an
 * error message or the open result.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.connect.common.io.ApiException;

import callbacks.ResultCallback;

import errors.ErrorMessages;

public final class LoadResultListener implements ResultCallback {

    public final FileBrowserActivity activity;

    public LoadResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(ApiException apiException) {
        // Popups are updated before the null check, so a null exception still updates them but
        // reports no message.
        activity.updatePopups(false, false);
        if (apiException != null) {
            activity.onTaskProgress(ErrorMessages.getMessage(apiException, null, null), null, null);
        }
    }

    @Override
    public final void onSuccess(Object o) {
        // Any payload that is not an OpenTask.Result throws ClassCastException here.
        OpenTask.Result result = (OpenTask.Result) o;
        activity.onOpenResult(result);
        // Runs after onOpenResult, with the second flag true, unlike in onError.
        activity.updatePopups(false, true);
    }
}
