/*
 * Result callback that hands the Boolean auth result to ConnectManager.applyCountryAndLanguage and
 * then runs an optional completion task.
 */
package app.connect.login;

import app.remote.ApiResult;
import app.remote.ResultCallback;

import com.fenlerel.connect.client.connect.ConnectManager;

public final class ConnectAuthCallback implements ResultCallback<Boolean> {

    public final ConnectManager connectClient;
    public final Runnable onComplete;

    public ConnectAuthCallback(ConnectManager connectClient, Runnable onComplete) {
        this.connectClient = connectClient;
        this.onComplete = onComplete;
    }

    @Override
    public void onResult(ApiResult<Boolean> result) {
        connectClient.applyCountryAndLanguage(result);
        // onComplete may be null; it runs only after the country and language are applied, whether
        // or not the result succeeded.
        if (onComplete != null)
            onComplete.run();
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
