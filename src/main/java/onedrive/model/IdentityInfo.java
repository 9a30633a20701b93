/*
 * Gson model of one identity: display name, id and a nested ThumbnailSet. Its setRawObject
 * discards the raw JSON, whereas ThumbnailSet's own stores it.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class IdentityInfo implements IJsonBackedObject {
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("id")
    public String id;
    @SerializedName("thumbnails")
    public ThumbnailSet thumbnails;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
