package app.gdrive;

import q4.c_2;

import v4.r_2;

import java.io.IOException;
import java.util.Objects;

/**
 * Gives every request it initializes the same credential. A null credential fails at once with
 * NullPointerException.
 */
public final class HttpInitializer implements r_2 {
    public final c_2 credential;

    public HttpInitializer(c_2 credential) {
        this.credential = credential;
    }

    @Override
    public void c(com.google.api.client.http.a_2 request) throws IOException {
        c_2 credential = this.credential;
        Objects.requireNonNull(credential);
        request.a = credential;
        request.n = credential;
        // 60 * 1000 = 60000.
        request.l = 60 * 1000;
        request.m = 60 * 1000;
    }
}
