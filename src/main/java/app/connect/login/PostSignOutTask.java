/*
 * Runs one of two post-sign-out jobs, chosen by mode: mode 0 signs out through the ConnectManager
 * of the application's login instance, and any other mode stops the vault service. The shared
 * instances LOGOUT_TASK and VAULT_TASK cover modes 0 and 1.
 */
package app.connect.login;

import android.content.Intent;

import app.cloud.api.AppHost;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.libfilemng.vault.VaultService;
import com.fenlerel.login.LoginSession;

import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public final class PostSignOutTask implements Runnable {

    public static final PostSignOutTask LOGOUT_TASK = new PostSignOutTask(0);
    public static final PostSignOutTask VAULT_TASK = new PostSignOutTask(1);

    public final int mode;

    public PostSignOutTask(int mode) {
        this.mode = mode;

    }

    @Override
    public void run() {

        switch (mode) {
            case 0:
                int flag = ApiErrorReceiver.DEFAULT_FLAG;
                // The login instance must be an AppHost; otherwise this cast throws
                // ClassCastException.
                ConnectManager connectClient = ((AppHost) BaseApplication.getLoginInstance()).connectManager;
                // Throws NullPointerException before logout if the manager has no login context.
                Objects.requireNonNull((LoginSession) connectClient.loginProvider);
                connectClient.signOut(null, null, new ProfileNames(false));
                break;
            default:
                ReentrantLock lock = VAsyncKeygen.lock;
                // A service that is not running cannot be stopped, so stopRequested is set
                // instead.
                if (VaultService.running) {
                    BaseApplication.get().stopService(new Intent(BaseApplication.get(), VaultService.class));
                } else {
                    VaultService.stopRequested = true;
                }
                break;
        }

    }
}
