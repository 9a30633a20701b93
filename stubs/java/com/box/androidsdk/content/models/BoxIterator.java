// Stand-in for the Box Android SDK's BoxIterator (the SDK is not served; see content/BoxConfig).
// One page of a collection: {"total_count":n,"offset":o,"limit":l,"entries":[..]}.
package com.box.androidsdk.content.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public abstract class BoxIterator<E extends BoxJsonObject> extends BoxJsonObject {

    private static final long serialVersionUID = 1L;

    public BoxIterator(JSONObject object) {
        super(object);
    }

    protected abstract E createEntry(JSONObject object);

    public ArrayList<E> getEntries() {
        JSONArray array = toJsonObject().optJSONArray("entries");
        if (array == null) {
            return null;
        }
        ArrayList<E> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(createEntry(o));
            }
        }
        return list;
    }

    /** The size of the whole collection ("total_count"), or null. */
    public Long fullSize() {
        return getPropertyAsLong("total_count");
    }

    public Long offset() {
        return getPropertyAsLong("offset");
    }

    public Long limit() {
        return getPropertyAsLong("limit");
    }
}
