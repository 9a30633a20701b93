package app.api.client;

import api.ServiceClient;
import api.ServiceRequest;

import com.google.api.client.util.GenericData;

import jsonapi.JsonServiceClient;
import jsonapi.JsonServiceRequest;

import mapping.JsonKey;

/**
 * Each JsonKey field is serialized as a request parameter; only fields has a setter here.
 */
public abstract class GoogleClientRequest<T> extends JsonServiceRequest<T> {
    @JsonKey
    private String alt;
    @JsonKey
    private String fields;
    @JsonKey
    private String key;
    /**
     * Serialized under the key "oauth_token", not the field name.
     */
    @JsonKey("oauth_token")
    private String oauthToken;
    @JsonKey
    private Boolean prettyPrint;
    @JsonKey
    private String quotaUser;
    @JsonKey
    private String userIp;

    public GoogleClientRequest(DriveClient driveClient, String method, String path, Object content, Class<T> cls) {
        super(driveClient, method, path, content, cls);
    }

    @Override
    public final JsonServiceClient getJsonServiceClient() {
        // The constructor accepts only a DriveClient, so this cast matches it.
        return (DriveClient) client;
    }

    public final GoogleClientRequest<T> setFields(String str) {
        this.fields = str;
        return this;
    }

    @Override
    public JsonServiceRequest<T> setJsonParameter(String str, Object obj) {
        return setCustomParameter(str, obj);
    }

    public GoogleClientRequest<T> setCustomParameter(String str, Object obj) {
        // This must call super, because this.setJsonParameter would loop back here endlessly.
        super.setJsonParameter(str, obj);
        return this;
    }

    @Override
    public ServiceRequest setRequestParameter(String str, Object obj) {
        return setCustomParameter(str, obj);
    }

    @Override
    public GenericData d(String str, Object obj) {
        return setCustomParameter(str, obj);
    }

    @Override
    public final ServiceClient getServiceClient() {
        return (DriveClient) client;
    }
}
