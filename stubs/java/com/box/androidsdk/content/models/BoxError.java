// Stand-in for the Box Android SDK's BoxError (the SDK is not served; see content/BoxConfig).
// The error body of a failed call: {"type":"error","status":409,"code":"item_name_in_use","message":..}.
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxError extends BoxJsonObject {

    private static final long serialVersionUID = 1L;

    public BoxError(JSONObject object) {
        super(object);
    }

    /** The error's code, e.g. "item_name_in_use". */
    public String getError() {
        return getPropertyAsString("code");
    }

    public Long getStatus() {
        return getPropertyAsLong("status");
    }

    public String getMessage() {
        return getPropertyAsString("message");
    }
}
