// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): one
// thumbnail image.
package com.onedrive.sdk.extensions;

import com.google.gson.annotations.SerializedName;

public class Thumbnail {

    @SerializedName("url")
    public String url;

    @SerializedName("width")
    public Integer width;

    @SerializedName("height")
    public Integer height;
}
