// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): an
// upload session: the URL that takes the chunks and the ranges still expected.
package com.onedrive.sdk.extensions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadSession {

    @SerializedName("uploadUrl")
    public String uploadUrl;

    @SerializedName("nextExpectedRanges")
    public List<String> nextExpectedRanges;
}
