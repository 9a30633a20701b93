// Stand-in for the Box Android SDK's BoxUser (the SDK is not served; see content/BoxConfig): the
// signed-in user of a session.
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxUser extends BoxEntity {

    private static final long serialVersionUID = 1L;

    public BoxUser(JSONObject object) {
        super(object);
    }

    public String getLogin() {
        return getPropertyAsString("login");
    }

    public String getName() {
        return getPropertyAsString("name");
    }
}
