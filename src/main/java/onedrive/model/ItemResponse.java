/*
 * Gson wrapper that maps the "item" key to an SDK Item object.
 */
package onedrive.model;

import com.google.gson.annotations.SerializedName;

import com.onedrive.sdk.extensions.Item;

public class ItemResponse {
    @SerializedName("item")
    public Item item;
}
