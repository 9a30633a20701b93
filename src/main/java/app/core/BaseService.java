package app.core;

import android.content.ComponentName;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;

public abstract class BaseService extends WorkService {

    public BroadcastHelper broadcastHelper;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Application state is initialised from this service before the helper subscribes.
        BaseApplication.initFromContext(this);
        broadcastHelper = new BroadcastHelper();
        broadcastHelper.subscribe();
    }

    @Override
    public final boolean stopService(Intent name) {
        // Only stopping this service itself unsubscribes; stopping another one leaves the helper.
        // Errors from unsubscribing are ignored so the service still stops. On a second call the
        // helper is null, and that NullPointerException is swallowed too.
        if (new ComponentName(this, getClass()).equals(name.getComponent())) {
            try {
                broadcastHelper.unsubscribe();
            } catch (Throwable ignored) {
            }
            broadcastHelper = null;
        }
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        if (broadcastHelper != null)
            broadcastHelper.unsubscribe();
        broadcastHelper = null;
        super.onDestroy();
    }
}
