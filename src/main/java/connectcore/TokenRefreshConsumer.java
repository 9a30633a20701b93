package connectcore;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;
import com.fenlerel.connect.client.connect.ConnectManager;

/**
 * Schedules the next token refresh after delay ms, if a token is still stored by then.
 */
public final class TokenRefreshConsumer implements Consumer<ApiTokenAndExpiration> {
    public final ConnectManager manager;
    public final long delay;

    public TokenRefreshConsumer(ConnectManager manager, long delay) {
        this.manager = manager;
        this.delay = delay;
    }

    @Override
    public void accept(@Nullable ApiTokenAndExpiration token) {
        if (token != null) {
            BaseApplication.mainHandler.postDelayed(manager.refreshTokenTask, delay);
        }
    }
}
