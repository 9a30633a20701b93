/*
 * Login state listener whose only active event is logout: onLogout calls scheduleConnect, which
 * wraps this listener and its remember flag, user name and callback in a LoginSyncTask and posts
 * it to the main handler, where the login instance runs it. The other events are ignored.
 */
package app.connect.login;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;

/** Login state listener that posts the connect login sync task. */
public final class ConnectLoginCallback implements ILogin.LoginStateListener {

    public final ConnectManager connectClient;
    public final boolean remember;
    public final String userName;
    public final Runnable callback;

    public ConnectLoginCallback(final ConnectManager connectClient, boolean remember, String userName, Runnable callback) {
        this.connectClient = connectClient;
        this.remember = remember;
        this.userName = userName;
        this.callback = callback;
    }

    public void scheduleConnect() {
        final ConnectManager connect = connectClient;
        final boolean remember = ConnectLoginCallback.this.remember;
        final String userName = ConnectLoginCallback.this.userName;
        final Runnable callback = ConnectLoginCallback.this.callback;

        // Passing this as the session lets the task unregister this listener from the login
        // instance; userName goes into the task's token slot.
        final LoginSyncTask task = new LoginSyncTask(this, remember, userName, callback);
        // Posting defers the run to the main handler's looper instead of running it inside the
        // logout notification.
        BaseApplication.mainHandler.post(() -> BaseApplication.getLoginInstance().runLoginTask(task));
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginFinish() {
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLogout() {
        scheduleConnect();
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onTokenChanged(String newToken) {
    }

    @Override
    public void onNameChanged(String newName) {
    }
}
