// Stand-in for the Box Android SDK's API objects (the SDK is not served; see BoxConfig): the base,
// bound to one session.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;

public class BoxApi {

    protected final BoxSession mSession;

    public BoxApi(BoxSession session) {
        this.mSession = session;
    }

    public BoxSession getSession() {
        return mSession;
    }
}
