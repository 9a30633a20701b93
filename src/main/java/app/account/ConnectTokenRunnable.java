/*
 * Runnable that sets the expiration on the ConnectManager as its API token only when the token
 * string is null, then always runs the callback.
 */
package app.account;

import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectManager;

public final class ConnectTokenRunnable implements Runnable {
    public final String token;
    public final ConnectManager connect;
    public final ApiTokenAndExpiration expiration;
    public final Runnable callback;

    public ConnectTokenRunnable(String token, ConnectManager connect, ApiTokenAndExpiration expiration, Runnable callback) {
        this.token = token;
        this.connect = connect;
        this.expiration = expiration;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (token == null) {
            connect.setApiToken(expiration);
        }
        // Runs in both branches, so the callback never depends on whether a token was set.
        callback.run();
    }
}
