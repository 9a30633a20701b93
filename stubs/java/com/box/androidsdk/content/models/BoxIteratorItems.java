// Stand-in for the Box Android SDK's BoxIteratorItems (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxIteratorItems extends BoxIterator<BoxItem> {

    private static final long serialVersionUID = 1L;

    public BoxIteratorItems(JSONObject object) {
        super(object);
    }

    @Override
    protected BoxItem createEntry(JSONObject object) {
        BoxEntity entity = BoxEntity.createEntityFromJson(object);
        return entity instanceof BoxItem ? (BoxItem) entity : new BoxItem(object);
    }
}
