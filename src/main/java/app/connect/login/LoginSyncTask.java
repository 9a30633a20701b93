/*
 * Runnable that finishes a connect login: it unregisters the ConnectLoginCallback from the login
 * instance, dismisses the ConnectManager dialog with the remember flag and token, then runs the
 * caller's callback through DialogUtils.runSafely.
 */
package app.connect.login;

import com.fenlerel.android.BaseApplication;
import app.util2.DialogUtils;

public final class LoginSyncTask implements Runnable {

    public final ConnectLoginCallback session;
    public final boolean remember;
    public final String token;
    public final Runnable callback;

    public LoginSyncTask(ConnectLoginCallback session, boolean remember, String token, Runnable callback) {
        this.session = session;
        this.remember = remember;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run() {
        BaseApplication.getLoginInstance().removeLoginListener(session);
        session.connectClient.dismissDialog(remember, token);

        DialogUtils.runSafely(callback);
    }
}
