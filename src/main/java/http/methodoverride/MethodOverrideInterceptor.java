/*
 * Registers itself through initialize as the request's interceptor, then decides on intercept
 * whether to rewrite the method. POST is never rewritten; GET is rewritten when request.k.h() is
 * longer than 2048 characters; any other method is rewritten when request.i.c(method) returns
 * false.
 */
package http.methodoverride;

import java.io.IOException;

import httpclient.EmptyBody;
import httpclient.ProfileNames;
import httpclient.RequestInitializer;
import httpclient.RequestInterceptor;

/**
 * Sends a request as POST with the header X-HTTP-Method-Override:[method] when its method can't be sent directly.
 */
public final class MethodOverrideInterceptor implements RequestInterceptor, RequestInitializer {
    @Override
    public final void intercept(com.google.api.client.http.a_2 request) throws IOException {
        String t = request.j;
        boolean needOverride = false;
        if (t.equals("POST")) {
        } else if (t.equals("GET") && request.k.h().length() > 2048) {
            needOverride = true;
        } else needOverride = !request.i.c(t);
        if (needOverride) {
            String override = request.j;
            request.d("POST");
            request.b.q("X-HTTP-Method-Override", override);
            if (override.equals("GET")) {
                // The ProfileNames is built from request.k.b_5() before request.k is cleared, so
                // the order of these two lines matters.
                request.h = new ProfileNames(request.k.b_5());
                request.k.clear();
            } else if (request.h == null) {
                request.h = new EmptyBody();
            }
        }
    }

    @Override
    public final void initialize(com.google.api.client.http.a_2 request) {
        request.a = this;
    }
}
