package connectcore;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Receives the stored token from the account-manager coroutine and hands it to the consumer on
 * the main thread.
 */
public final class TokenConsumer implements Function1<ApiTokenAndExpiration, Unit> {
    public final Consumer<ApiTokenAndExpiration> consumer;

    public TokenConsumer(Consumer<ApiTokenAndExpiration> consumer) {
        this.consumer = consumer;
    }

    @Override
    public Unit invoke(@Nullable final ApiTokenAndExpiration token) {
        BaseApplication.mainHandler.post(() -> consumer.accept(token));
        return Unit.INSTANCE;
    }
}
