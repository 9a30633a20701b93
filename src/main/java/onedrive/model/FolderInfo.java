/*
 * Gson model holding a folder's child count, which is null when the key is missing. setRawObject
 * ignores the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class FolderInfo implements IJsonBackedObject {
    @SerializedName("childCount")
    public Integer childCount;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
