/*
 * Gson model holding only a name string. setRawObject ignores the raw JSON it is handed.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class NamedEntity implements IJsonBackedObject {
    @SerializedName("name")
    public String name;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
