/*
 * Consumer run with a fresh ApiTokenAndExpiration: it reloads the owner's user from the token,
 * compares the new user with the login state captured at construction, dispatches loggedOut or
 * loggedIn when exactly one of them is null, and triggers a sync with false and no tag when sync
 * is enabled.
 */
package app.connect.login;

import androidx.core.util.Consumer;

import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;

import connectcore.ConnectUser;

public final class LoginStateConsumer implements Consumer {

    public final ConnectManager.UserRefreshReceiver listener;
    public final ConnectUser                        loginState;

    public LoginStateConsumer(ConnectManager.UserRefreshReceiver listener, ConnectUser loginState) {

        this.listener   = listener;
        this.loginState = loginState;
    }

    @Override
    public void accept(Object o) {

        ConnectUser user;

        final ApiTokenAndExpiration tokenAndExpiration = (ApiTokenAndExpiration) o;

        // The user is loaded from the token first, so getUser reflects the new token.
        listener.owner.loadUserFromToken(tokenAndExpiration);
        user = listener.owner.getUser();

        // Both null means nobody was or is logged in, so nothing happens; both non-null only
        // re-syncs. Example: loginState set and user null dispatches loggedOut with the old state.
        if (loginState != null || user != null) {

            if (loginState == null || user == null) {

                if (user == null)
                    listener.owner.dispatchEvent(ConnectEvent.Type.loggedOut, loginState, null);
                else
                    listener.owner.dispatchEvent(ConnectEvent.Type.loggedIn, null, null);

                if (listener.owner.isSyncEnabled())
                    ConnectManager.triggerSync(listener.owner, false, null);
            } else if (listener.owner.isSyncEnabled()) {
                ConnectManager.triggerSync(listener.owner, false, null);
            }
        }
    }
}
