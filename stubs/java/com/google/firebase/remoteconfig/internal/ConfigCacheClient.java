// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// Keeps the last fetched parameters in memory.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigCacheClient {

    private ConfigContainer container;

    public synchronized Task<ConfigContainer> put(ConfigContainer configs) {
        container = configs;
        return Tasks.forResult(configs);
    }

    public synchronized ConfigContainer getBlocking() {
        return container;
    }
}
