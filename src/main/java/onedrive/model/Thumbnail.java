/*
 * Gson model of one thumbnail: its URL plus height and width as boxed Integers. setRawObject keeps
 * nothing from the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class Thumbnail implements IJsonBackedObject {
    @SerializedName("height")
    public Integer height;
    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public Integer width;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
