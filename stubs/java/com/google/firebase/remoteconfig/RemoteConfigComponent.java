// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// What the registrar makes for the app: the fetch handler with its cache.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.concurrent.Executors;

public class RemoteConfigComponent {

    private final Context context;
    private final ConfigFetchHandler fetchHandler =
            new ConfigFetchHandler(Executors.newSingleThreadExecutor(), new ConfigCacheClient());

    public RemoteConfigComponent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ConfigFetchHandler getFetchHandler() {
        return fetchHandler;
    }
}
