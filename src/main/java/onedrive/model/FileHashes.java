/*
 * Gson model of a file's CRC32 and SHA-1 hashes, kept as the strings received. setRawObject keeps
 * none of the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class FileHashes implements IJsonBackedObject {
    @SerializedName("crc32Hash")
    public String crc32Hash;
    @SerializedName("sha1Hash")
    public String sha1Hash;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
