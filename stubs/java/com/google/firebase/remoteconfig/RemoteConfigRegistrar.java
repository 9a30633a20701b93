// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// The app's component factory calls a(container), the factory of the Remote Config component.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

public class RemoteConfigRegistrar {

    public static RemoteConfigComponent a(ComponentContainer container) {
        return new RemoteConfigComponent(container.get(Context.class));
    }
}
