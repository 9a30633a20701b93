/*
 * Result handler for the name update request. A successful result that carries a profile is passed
 * to the connect client to refresh the token profile, with a PairRunnable bound to this callback
 * and the new name to run afterwards. A failure whose flag is false shows a no-network message
 * when there is no error code, and the API error otherwise.
 */
package account.ui;

import app.remote.ApiResult;
import app.remote.ResultCallback;
import app.task2.PairRunnable;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.soldatra.R;

public final class UpdateNameCallback implements ResultCallback<UserProfile> {

    public UpdateNameCallback(AccountSettingsDialog owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public final AccountSettingsDialog owner;
    public final String name;

    @Override
    public final void onResult(ApiResult<UserProfile> r) {
        if (r.isSuccess() && r.value != null) {
            UserProfile newProfile = r.value;
            ConnectManager connectClient = owner.connectClient;
            Runnable success = new PairRunnable(UpdateNameCallback.this, name);
            connectClient.updateTokenProfile(newProfile, success);
        } else if (!r.flag) {
            ApiErrorCode errorCode = r.getErrorCode();
            if (errorCode == null) {
                owner.showMessageRes(R.string.error_no_network);
            } else {
                owner.showApiError(errorCode);
            }
        }
    }

    @Override
    public final boolean isReady() {
        return true;
    }
}
