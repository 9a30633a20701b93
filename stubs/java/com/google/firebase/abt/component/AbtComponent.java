// Stand-in for Firebase A/B Testing (com.google.firebase:firebase-abt), which no registry serves.
// What the registrar makes: the A/B Testing component of the app's context.
package com.google.firebase.abt.component;

import android.content.Context;

public class AbtComponent {

    private final Context context;

    public AbtComponent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
