// Stand-in for the Box Android SDK's BoxException (the SDK is not served; see BoxConfig for the protocol).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxError;

import org.json.JSONObject;

public class BoxException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int responseCode;
    private final String response;

    public BoxException(String message) {
        this(message, null);
    }

    public BoxException(String message, Throwable cause) {
        super(message, cause);
        this.responseCode = 0;
        this.response = null;
    }

    public BoxException(String message, int responseCode, String response) {
        super(message);
        this.responseCode = responseCode;
        this.response = response;
    }

    /** The HTTP status of the failed call, 0 when no answer came. */
    public int getResponseCode() {
        return responseCode;
    }

    /** The body of the failed call, or null. */
    public String getResponse() {
        return response;
    }

    /** The server's error object, or null when the body is not one. */
    public BoxError getAsBoxError() {
        if (response == null || response.isEmpty()) {
            return null;
        }
        try {
            return new BoxError(new JSONObject(response));
        } catch (Exception e) {
            return null;
        }
    }
}
