// Stand-in for the Box Android SDK's BoxJsonObject (the SDK is not served; see content/BoxConfig).
// A model backed by the JSON object that the server answered.
package com.box.androidsdk.content.models;

import org.json.JSONObject;

import java.io.Serializable;

public class BoxJsonObject implements Serializable {

    private static final long serialVersionUID = 1L;

    // kept as text so that the object stays serializable
    private String json;
    private transient JSONObject object;

    public BoxJsonObject() {
        this(new JSONObject());
    }

    public BoxJsonObject(JSONObject object) {
        this.object = object != null ? object : new JSONObject();
        this.json = this.object.toString();
    }

    public JSONObject toJsonObject() {
        if (object == null) {
            try {
                object = new JSONObject(json);
            } catch (Exception e) {
                object = new JSONObject();
            }
        }
        return object;
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    protected String getPropertyAsString(String name) {
        JSONObject o = toJsonObject();
        return o.isNull(name) ? null : o.optString(name, null);
    }

    protected Long getPropertyAsLong(String name) {
        JSONObject o = toJsonObject();
        if (o.isNull(name)) {
            return null;
        }
        long v = o.optLong(name, Long.MIN_VALUE);
        return v == Long.MIN_VALUE ? null : v;
    }

    protected JSONObject getPropertyAsJsonObject(String name) {
        return toJsonObject().optJSONObject(name);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
