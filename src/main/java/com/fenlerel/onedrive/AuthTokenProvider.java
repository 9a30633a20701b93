/*
 * Gives the Graph SDK one fixed access token: every request URL gets the same string in an
 * already-completed future, so nothing here refreshes or checks it.
 */
package com.fenlerel.onedrive;

import androidx.annotation.NonNull;

import com.microsoft.graph.authentication.IAuthenticationProvider;

import java.net.URL;
import java.util.concurrent.CompletableFuture;

public final class AuthTokenProvider implements IAuthenticationProvider {

    public final String token;

    public AuthTokenProvider(String token) {
        this.token = token;
    }

    @NonNull
    @Override
    public CompletableFuture<String> getAuthorizationTokenAsync(@NonNull URL requestUrl) {
        return CompletableFuture.completedFuture(token);
    }
}
