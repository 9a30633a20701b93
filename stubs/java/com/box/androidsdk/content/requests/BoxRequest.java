// Part of the stand-in for the Box Android SDK (not served; the protocol is in content/BoxConfig):
// the base of the requests. R is the request's own class, so that setters can be chained.
package com.box.androidsdk.content.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.models.BoxSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {

    protected final BoxSession session;
    protected final Map<String, String> queryParams = new LinkedHashMap<>();
    protected final AtomicBoolean cancelled = new AtomicBoolean();

    protected BoxRequest(BoxSession session) {
        this.session = session;
    }

    @SuppressWarnings("unchecked")
    protected final R self() {
        return (R) this;
    }

    /** Asks the server for these fields of the returned objects. */
    public R setFields(String... fields) {
        if (fields != null && fields.length > 0) {
            queryParams.put("fields", TextUtils.join(",", fields));
        }
        return self();
    }

    public BoxSession getSession() {
        return session;
    }

    public final T send() throws BoxException {
        return execute();
    }

    public BoxFutureTask<T> toTask() {
        return new BoxFutureTask<>(this);
    }

    /** Stops a running transfer; its send() then fails. */
    public void cancel() {
        cancelled.set(true);
    }

    protected abstract T execute() throws BoxException;

    protected String buildUrl(String url) {
        Uri.Builder b = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : queryParams.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    /** One call with the session's token; on 401 the token is refreshed once and the call made again. */
    protected byte[] call(String method, String url, String contentType, byte[] body, InputStream bodyStream,
                          OutputStream sink) throws BoxException {
        String full = buildUrl(url);
        try {
            return BoxHttp.call(method, full, token(), contentType, body, bodyStream, sink, cancelled);
        } catch (BoxException e) {
            BoxAuthenticationInfo info = session != null ? session.getAuthInfo() : null;
            if (e.getResponseCode() == 401 && bodyStream == null && info != null && info.refreshToken() != null) {
                session.refresh();
                return BoxHttp.call(method, full, token(), contentType, body, null, sink, cancelled);
            }
            throw e;
        }
    }

    private String token() {
        BoxAuthenticationInfo info = session != null ? session.getAuthInfo() : null;
        return info != null ? info.accessToken() : null;
    }
}
