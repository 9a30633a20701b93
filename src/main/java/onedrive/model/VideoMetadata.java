/*
 * Gson model of video properties: bitrate, height and width as Integer and duration as Long, each
 * null when its key is absent. setRawObject keeps no raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class VideoMetadata implements IJsonBackedObject {
    @SerializedName("bitrate")
    public Integer bitrate;
    @SerializedName("duration")
    public Long duration;
    @SerializedName("height")
    public Integer height;
    @SerializedName("width")
    public Integer width;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
