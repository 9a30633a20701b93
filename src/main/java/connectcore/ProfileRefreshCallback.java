package connectcore;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs on the main thread once a new profile has been written into the stored token: the user is
 * rebuilt from that token, listeners get profileChanged, and then the callback runs.
 */
public final class ProfileRefreshCallback implements Function1<ApiTokenAndExpiration, Unit> {
    public final ConnectManager manager;
    @Nullable
    public final Runnable callback;

    public ProfileRefreshCallback(ConnectManager manager, @Nullable Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public Unit invoke(@Nullable final ApiTokenAndExpiration token) {
        BaseApplication.mainHandler.post(() -> {
            if (token != null) {
                manager.loadUserFromToken(token);
                manager.dispatchEvent(ConnectEvent.Type.profileChanged, null, null);
            }
            if (callback != null) {
                callback.run();
            }
        });
        return Unit.INSTANCE;
    }
}
