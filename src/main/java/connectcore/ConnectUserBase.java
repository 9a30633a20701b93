package connectcore;

import androidx.annotation.NonNull;

import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.common.beans.UserProfile;

/**
 * A signed-in user: the API token the server issued for it, with its expiration.
 */
public class ConnectUserBase {
    @NonNull
    public final ApiTokenAndExpiration token;

    public ConnectUserBase(@NonNull ApiTokenAndExpiration token) {
        this.token = token;
    }

    public UserProfile getProfile() {
        return token.getProfile();
    }

    public String getAccountId() {
        return token.getApiToken().getAccountId();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{account=" + getAccountId() + '}';
    }
}
