// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry serves.
// A fetch failed on this side (no installation id or token, no answer from the server).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends FirebaseRemoteConfigException {

    public FirebaseRemoteConfigClientException(String message) {
        super(message);
    }

    public FirebaseRemoteConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
