package connectcore;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs on the main thread once a token has been stored (or cleared): the manager's user is
 * rebuilt from what was stored, a refresh is scheduled for a new token, and then the callback runs.
 */
public final class StoreTokenCallback implements Function1<ApiTokenAndExpiration, Unit> {
    public final ConnectManager manager;
    @Nullable
    public final Runnable callback;

    public StoreTokenCallback(ConnectManager manager, @Nullable Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public Unit invoke(@Nullable final ApiTokenAndExpiration stored) {
        BaseApplication.mainHandler.post(() -> {
            manager.loadUserFromToken(stored);
            if (stored != null) {
                manager.scheduleRefresh(-1, stored);
            }
            if (callback != null) {
                callback.run();
            }
        });
        return Unit.INSTANCE;
    }
}
