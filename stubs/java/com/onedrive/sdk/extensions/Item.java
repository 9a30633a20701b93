// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): a
// file or folder of the drive (the fields that the app reads).
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

import java.util.Calendar;

public class Item implements IJsonBackedObject {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("size")
    public Long size;

    @SerializedName("createdDateTime")
    public Calendar createdDateTime;

    @SerializedName("lastModifiedDateTime")
    public Calendar lastModifiedDateTime;

    /** Set for a folder, null for a file. */
    @SerializedName("folder")
    public Folder folder;

    @Override
    public void setRawObject(ISerializer serializer, JsonObject json) {
    }
}
