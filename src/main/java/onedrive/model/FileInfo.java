/*
 * Gson model of file details: a nested FileHashes object and the MIME type string. Nothing from
 * the raw JSON given to setRawObject is kept.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class FileInfo implements IJsonBackedObject {
    @SerializedName("hashes")
    public FileHashes hashes;
    @SerializedName("mimeType")
    public String mimeType;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
