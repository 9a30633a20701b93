package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import extensions.Identity;

/**
 * Application, device and user identities; each stays null when its key is absent.
 */
public class Identities implements IJsonBackedObject {
    @SerializedName("application")
    public Identity application;
    @SerializedName("device")
    public Identity device;
    @SerializedName("user")
    public Identity user;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
