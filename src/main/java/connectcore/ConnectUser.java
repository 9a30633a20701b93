package connectcore;

import androidx.annotation.NonNull;

import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.api.Profile;

import app.remote.ApiCall;
import app.remote.ApiClient;

/**
 * A signed-in user with its own request client: every request carries the user's account id and
 * token. A call is made by invoking a method on one of the client's API interfaces (getApi() for
 * Profile) and then turning the recorded invocation into an ApiCall with makeCall.
 */
public final class ConnectUser extends ConnectUserBase {
    @NonNull
    public final ApiClient platform;

    public ConnectUser(String serverUrl, String appKey, String applicationId, @NonNull ApiTokenAndExpiration token, String lang) {
        super(token);
        platform = new ApiClient(serverUrl, appKey, applicationId, lang, token.getApiToken().getAccountId(), token.getToken());
    }

    /**
     * The Profile service of this user's client; its methods only record the invocation.
     */
    public Profile getApi() {
        return platform.getService(Profile.class);
    }

    /**
     * The call for the invocation just made on one of this user's services. The argument is that
     * invocation's (always null) return value and only keeps call sites in one expression.
     */
    public <T> ApiCall<T> makeCall(Object invocation) {
        return platform.createCall();
    }

    /**
     * Key under which results that depend on the user are cached.
     */
    public String getCacheKey() {
        return "user=" + getAccountId();
    }
}
