// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose lookup needs a
// Firebase app and Google's service, which can't run here. What the browser asks it: the pending link of an
// intent. An https link in the intent is answered as its own deep link (the app parses its query, e.g.
// collaborationinvite); an intent without one has no pending link (null), as the service answers.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent.getData();
        return Tasks.forResult(link != null && "https".equals(link.getScheme()) ? new PendingDynamicLinkData(link) : null);
    }
}
