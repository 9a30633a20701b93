// Stand-in for the Box Android SDK's BoxEntity (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxEntity extends BoxObject {

    private static final long serialVersionUID = 1L;

    public BoxEntity(JSONObject object) {
        super(object);
    }

    public String getId() {
        return getPropertyAsString("id");
    }

    public String getType() {
        return getPropertyAsString("type");
    }

    /** The model class for a JSON object of the server, by its "type". */
    public static BoxEntity createEntityFromJson(JSONObject object) {
        String type = object.optString("type");
        if ("file".equals(type)) {
            return new BoxFile(object);
        }
        if ("folder".equals(type)) {
            return new BoxFolder(object);
        }
        return new BoxEntity(object);
    }
}
