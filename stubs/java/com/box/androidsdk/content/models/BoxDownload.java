// Stand-in for the result of a Box Android SDK download (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxDownload extends BoxObject {

    private static final long serialVersionUID = 1L;

    public BoxDownload(JSONObject object) {
        super(object);
    }

    /** The number of bytes written to the output stream. */
    public Long getContentLength() {
        return getPropertyAsLong("content_length");
    }

    public String getContentType() {
        return getPropertyAsString("content_type");
    }
}
