/*
 * Prepares every Drive HTTP request: the OAuth credential is set as interceptor and as
 * unsuccessful-response handler, so it adds the access token and can react to auth failures, and
 * connect and read timeouts are 60 seconds (60 * 1000 ms).
 */
package app.gdrive;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Objects;

public final class HttpInitializer implements HttpRequestInitializer {
    public final Credential credential;

    public HttpInitializer(Credential credential) {
        this.credential = credential;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        Credential credential = this.credential;
        Objects.requireNonNull(credential);
        request.setInterceptor(credential);
        request.setUnsuccessfulResponseHandler(credential);
        request.setConnectTimeout(60 * 1000);
        request.setReadTimeout(60 * 1000);
    }
}
