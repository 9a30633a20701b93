package connectcore;

import androidx.annotation.Nullable;

import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;

import app.connect.login.ProfileNames;

/**
 * Runs on the main thread after the stored token has been cleared: listeners learn that the
 * previous user (if any) is signed out; when the session is to be renewed, the sign-in dialog is
 * shown again for the same email or phone; then the callback runs.
 */
public final class UpdateUserTask implements Runnable {
    public final ConnectManager manager;
    public final boolean renew;
    @Nullable
    public final ConnectUser previousUser;
    public final ProfileNames profileNames;
    public final boolean wait;
    @Nullable
    public final String source;
    @Nullable
    public final Runnable callback;

    public UpdateUserTask(ConnectManager manager, boolean renew, @Nullable ConnectUser previousUser, ProfileNames profileNames,
                          boolean wait, @Nullable String source, @Nullable Runnable callback) {
        this.manager = manager;
        this.renew = renew;
        this.previousUser = previousUser;
        this.profileNames = profileNames;
        this.wait = wait;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (previousUser != null) {
            manager.dispatchEvent(ConnectEvent.Type.loggedOut, previousUser.getAccountId(), profileNames);
        }
        if (renew && source != null) {
            manager.showLoginDialog(false, 0, true, source, null, false);
        }
        if (callback != null) {
            callback.run();
        }
    }
}
