package app.connect.login;

import androidx.annotation.NonNull;

import app.remote.ApiClient;

/**
 * The request client that an API service (files, groups, profile) makes its calls with: calls are
 * recorded on builder's service proxies and taken from it with createCall.
 */
public class ApiConnection {
    @NonNull
    public final ApiClient builder;

    public ApiConnection(@NonNull ApiClient builder) {
        this.builder = builder;
    }
}
