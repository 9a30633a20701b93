/*
 * Receives the result of a profile request and, if it succeeded, hands the profile to the client's
 * token update together with the settings dialog.
 */
package account.ui;

import androidx.core.widget.d_2;
import app.remote.ApiResult;
import app.remote.ResultCallback;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.beans.UserProfile;

public final class UserProfileCallback implements ResultCallback<UserProfile> {

    public final AccountSettingsDialog dialog;
    public final ConnectManager client;

    public UserProfileCallback(AccountSettingsDialog dialog, ConnectManager client) {
        this.dialog = dialog;
        this.client = client;
    }

    @Override
    public final void onResult(ApiResult<UserProfile> result) {
        if (result.error == null) {
            // A failed result is dropped without any further call.
            client.updateTokenProfile(result.value, new d_2(dialog, 6));
        }
    }

    @Override
    public final boolean isReady() {
        // Always reports not ready.
        return false;
    }
}
