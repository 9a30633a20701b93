/*
 * Base for API clients that keeps a z_2 and turns calls into ApiRequest objects backed by a
 * BlockingApiCall.
 */
package com.fenlerel.connect.client.common;

import com.android.billingclient.api.z_2;

import requests.ApiRequest;

public abstract class ApiClientBase {
    public z_2 apiClient;

    public ApiClientBase(z_2 apiClient) {
        this.apiClient = apiClient;
    }

    public apicalls.ConnectApiFactory getInvoker() {
        // The cast fails with ClassCastException unless the field c holds a ConnectApiFactory.
        return (apicalls.ConnectApiFactory) this.apiClient.c;
    }

    public <T> ApiRequest<T> wrap(T task) {
        apicalls.ConnectApiFactory invoker = getInvoker();
        apicalls.AsyncCall result = invoker.createCall(invoker.request, false);
        return (ApiRequest<T>) new BlockingApiCall(this, result);
    }
}
