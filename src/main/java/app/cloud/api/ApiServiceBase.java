package app.cloud.api;

import app.connect.login.ApiConnection;

import app.prefs.ResultToken;
import app.remote.ApiCall;

public abstract class ApiServiceBase {

    public ApiConnection service;

    public ApiServiceBase(ApiConnection service) {
        this.service = service;
    }

    /**
     * value is never read. The token wraps service.builder.createCall(), so the service method
     * must be invoked just before this on the same builder and thread.
     */
    public final <T> ResultToken<T> toTask(T value) {
        ApiCall call = service.builder.createCall();
        return (ResultToken<T>) new CloudCallTask(call);
    }
}
