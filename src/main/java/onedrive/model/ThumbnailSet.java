/*
 * Gson model of a thumbnail set with large, medium, small and source entries. Unlike the sibling
 * models, it stores the serializer and raw JSON that setRawObject receives.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class ThumbnailSet implements IJsonBackedObject {
    /**
     * Both fields are transient, so Gson neither reads nor writes them. They are set only by
     * setRawObject or by ChildrenPage.
     */
    public transient ISerializer serializer;
    public transient JsonObject rawJson;
    @SerializedName("id")
    public String id;
    @SerializedName("large")
    public Thumbnail large;
    @SerializedName("medium")
    public Thumbnail medium;
    @SerializedName("small")
    public Thumbnail small;
    @SerializedName("source")
    public Thumbnail source;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObjet) {
        this.serializer = serializer;
        this.rawJson = jsonObjet;
    }
}
