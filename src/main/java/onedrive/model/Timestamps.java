/*
 * Gson model of creation and last-modified times held as Calendar objects. setRawObject keeps
 * nothing from the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.Calendar;

public class Timestamps implements IJsonBackedObject {
    @SerializedName("createdDateTime")
    public Calendar createdDateTime;
    @SerializedName("lastModifiedDateTime")
    public Calendar lastModifiedDateTime;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
