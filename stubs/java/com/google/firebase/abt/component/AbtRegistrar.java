// Stand-in for Firebase A/B Testing (com.google.firebase:firebase-abt), which no registry serves.
// The app's component factory calls a(container), the factory of the A/B Testing component.
package com.google.firebase.abt.component;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;

public class AbtRegistrar {

    public static AbtComponent a(ComponentContainer container) {
        return new AbtComponent(container.get(Context.class));
    }
}
