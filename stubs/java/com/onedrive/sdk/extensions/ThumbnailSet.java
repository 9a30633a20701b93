// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// thumbnails of one item, by size name; a custom size is read from the raw JSON.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class ThumbnailSet implements IJsonBackedObject {

    @SerializedName("id")
    public String id;

    private transient JsonObject rawObject;
    private transient ISerializer serializer;

    @Override
    public void setRawObject(ISerializer serializer, JsonObject json) {
        this.serializer = serializer;
        this.rawObject = json;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }

    public ISerializer getSerializer() {
        return serializer;
    }
}
