// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): the
// folder facet of an item.
package com.onedrive.sdk.extensions;

import com.google.gson.annotations.SerializedName;

public class Folder {

    @SerializedName("childCount")
    public Integer childCount;
}
