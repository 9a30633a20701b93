package app.core;

import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LifecycleService;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;

public abstract class BroadcastService extends LifecycleService {
    public BroadcastHelper broadcastHelper;

    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();
        BaseApplication.initFromContext(this);

        // Created only after the application is initialised, and stays subscribed until
        // stopService stops this service or the service is destroyed.
        broadcastHelper = new BroadcastHelper();
        broadcastHelper.subscribe();
    }

    @Override
    @CallSuper
    public final boolean stopService(Intent name) {
        // Only stopping this service itself unsubscribes; stopping another one leaves the helper.
        // This clears the field, so a second stopService call on the same instance would
        // dereference null.
        if (new ComponentName(this, getClass()).equals(name.getComponent())) {
            broadcastHelper.unsubscribe();
            broadcastHelper = null;
        }

        return super.stopService(name);
    }

    @Override
    @CallSuper
    public void onDestroy() {
        if (broadcastHelper != null) {
            broadcastHelper.unsubscribe();
            broadcastHelper = null;
        }
        super.onDestroy();
    }
}
