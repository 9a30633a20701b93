/*
 * Base class for Google JSON API requests sent through a DriveClient: the @Key fields carry the
 * standard query parameters, and the overridden setters return this type so that calls can be
 * chained before the request is executed.
 */
package app.api.client;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.util.Key;

/**
 * Each @Key field is serialized as a request parameter; only fields has a setter here.
 */
public abstract class GoogleClientRequest<T> extends AbstractGoogleJsonClientRequest<T> {
    @Key
    private String alt;
    @Key
    private String fields;
    @Key
    private String key;
    @Key("oauth_token")
    private String oauthToken;
    @Key
    private Boolean prettyPrint;
    @Key
    private String quotaUser;
    @Key
    private String userIp;

    /**
     * The DriveClient handed to the superclass is the client that getAbstractGoogleClient later
     * casts back, which is why that cast holds.
     */
    public GoogleClientRequest(DriveClient driveClient, String method, String path, Object content, Class<T> cls) {
        super(driveClient, method, path, content, cls);
    }

    @Override
    public final DriveClient getAbstractGoogleClient() {
        return (DriveClient) super.getAbstractGoogleClient();
    }

    public final GoogleClientRequest<T> setFields(String str) {
        this.fields = str;
        return this;
    }

    @Override
    public GoogleClientRequest<T> set(String str, Object obj) {
        // The cast keeps the covariant return type, so chained calls stay on GoogleClientRequest
        // rather than the library supertype.
        return (GoogleClientRequest<T>) super.set(str, obj);
    }

    public GoogleClientRequest<T> setCustomParameter(String str, Object obj) {
        return set(str, obj);
    }
}
