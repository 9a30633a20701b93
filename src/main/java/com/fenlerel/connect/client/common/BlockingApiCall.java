/*
 * Adapts an apicalls.AsyncCall to the ApiRequest interface, either running it on the calling
 * thread through execute or enqueueing it with an ApiCallListener that forwards the ConnectResult
 * to an ApiCallback. Both paths map a failed result the same way: its own error if present,
 * otherwise an ApiException built from its error code.
 */
package com.fenlerel.connect.client.common;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;

import apicalls.ConnectResult;
import app.login.ApiCallback;
import requests.ApiRequest;

public class BlockingApiCall implements ApiRequest<Object> {
    public final apicalls.AsyncCall task;

    public BlockingApiCall(ApiClientBase owner, apicalls.AsyncCall task) {
        this.task = task;
    }

    @Override
    public void executeAsync(ApiCallback<Object> callback) {
        this.task.enqueue(new ApiCallListener(this, callback));
    }

    public Object execute() throws ApiException {
        long start = System.currentTimeMillis();
        ConnectResult<Object> result = this.task.execute(false);
        if (DebugFlags.MSCLOUD_LOGS.on) {
            StringBuilder sb = new StringBuilder();
            sb.append("Took ").append(System.currentTimeMillis() - start).append(" for result: ").append(result);
        }

        if (result.isSuccess()) {
            return result.value;
        } else if (result.error != null) {
            // The result's own error takes precedence over a generic ApiException built from the
            // error code.
            throw result.error;
        } else {
            throw new ApiException(result.getErrorCode());
        }
    }

    /**
     * Bridges apicalls.ResultCallback to ApiCallback; the owner argument is not stored.
     */
    public static class ApiCallListener implements apicalls.ResultCallback<Object> {

        public final ApiCallback callback;

        public ApiCallListener(BlockingApiCall owner, ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onResult(ConnectResult<Object> result) {
            // With no callback the result is discarded silently, so executeAsync(null) only
            // enqueues the call.
            if (this.callback == null)
                return;
            if (result.isSuccess()) {
                callback.onSuccess(result.value);
            } else {
                // Like execute, falls back to an ApiException built from the error code.
                callback.onError(result.error != null ? result.error : new ApiException(result.getErrorCode()));
            }
        }

    }
}
