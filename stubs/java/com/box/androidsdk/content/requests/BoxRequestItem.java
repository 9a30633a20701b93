// Part of the stand-in for the Box Android SDK (not served; the protocol is in content/BoxConfig):
// a call that answers with one JSON object, read into a model.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxSession;

import org.json.JSONObject;

public abstract class BoxRequestItem<T, R extends BoxRequestItem<T, R>> extends BoxRequest<T, R> {

    protected final String method;
    protected final String url;
    protected JSONObject body;

    protected BoxRequestItem(BoxSession session, String method, String url) {
        super(session);
        this.method = method;
        this.url = url;
    }

    protected final void putBody(String name, Object value) {
        try {
            if (body == null) {
                body = new JSONObject();
            }
            body.put(name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads the answer; null for calls that answer with nothing. */
    protected abstract T parse(JSONObject answer);

    @Override
    protected T execute() throws BoxException {
        byte[] data = body != null ? body.toString().getBytes() : null;
        byte[] answer = call(method, url, "application/json", data, null, null);
        return parse(BoxHttp.json(answer));
    }
}
