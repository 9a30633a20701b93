/*
 * Gson model of an upload session: the URL to send data to, when the session expires, and the
 * ranges still expected, as a list of strings. setRawObject ignores the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.Calendar;
import java.util.List;

public class UploadSession implements IJsonBackedObject {
    @SerializedName("uploadUrl")
    public String uploadUrl;
    @SerializedName("expirationDateTime")
    public Calendar expirationDateTime;
    @SerializedName("nextExpectedRanges")
    public List<String> nextExpectedRanges;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
