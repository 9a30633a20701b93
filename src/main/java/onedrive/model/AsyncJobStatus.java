/*
 * Gson model of an asynchronous job's progress: the operation name, the percentage complete and a
 * status string. setRawObject ignores the raw JSON, so only these mapped fields are kept.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class AsyncJobStatus implements IJsonBackedObject {
    @SerializedName("operation")
    public String operation;
    @SerializedName("percentageComplete")
    public Double percentageComplete;
    @SerializedName("status")
    public String status;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
