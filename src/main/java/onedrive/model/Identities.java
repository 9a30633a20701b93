/*
 * Gson model grouping three IdentityInfo objects, for the application, device and user, each null
 * when absent. setRawObject keeps no raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class Identities implements IJsonBackedObject {
    @SerializedName("application")
    public IdentityInfo application;
    @SerializedName("device")
    public IdentityInfo device;
    @SerializedName("user")
    public IdentityInfo user;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
