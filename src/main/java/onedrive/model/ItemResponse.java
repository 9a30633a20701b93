package onedrive.model;

import com.google.gson.annotations.SerializedName;

import extensions.DriveItem;

/**
 * Plain Gson wrapper around the "item" key; it has no raw-JSON hook.
 */
public class ItemResponse {
    @SerializedName("item")
    public DriveItem item;
}
