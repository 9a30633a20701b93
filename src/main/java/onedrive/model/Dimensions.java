/*
 * Gson model of height and width as boxed Integers, each null when its key is absent. setRawObject
 * ignores the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class Dimensions implements IJsonBackedObject {
    @SerializedName("height")
    public Integer height;
    @SerializedName("width")
    public Integer width;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
