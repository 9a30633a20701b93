package app.account;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectManager;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

/**
 * Can be called from any thread; the work itself is posted to the application handler.
 */
@AnyThread
public final class ConnectPostInvoker implements Function2<ConnectManager, Runnable, Boolean> {

    public static Object pendingResult;
    public static final ConnectPostInvoker INSTANCE = new ConnectPostInvoker();
    public static final ArrayList pendingCallbacks = new ArrayList<>();

    @Override
    public final Boolean invoke(ConnectManager connect, @MainThread Runnable callback) {
        // Returns at once. The result says whether the post was queued, not whether the work ran.
        // On the main thread the auth task is started (or joined) by ConnectAuthTaskStarter.
        return BaseApplication.mainHandler.post(() -> ConnectAuthTaskStarter.INSTANCE.invoke(connect, callback));
    }
}
