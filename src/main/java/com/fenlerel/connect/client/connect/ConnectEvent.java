/*
 * Immutable event carrying a type plus optional data and payload; toString joins the three with
 * spaces and prints "null" for a missing part.
 */
package com.fenlerel.connect.client.connect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.login.ConnectPayload;

public final class ConnectEvent {
    public final Type type;
    public final Object data;
    public final ConnectPayload payload;

    public ConnectEvent(@NonNull Type type, @Nullable Object data, @Nullable ConnectPayload payload) {
        this.type = type;
        this.data = data;
        this.payload = payload;
    }

    @NonNull
    @Override
    public final String toString() {
        return type + " " + data + " " + payload;
    }

    /**
     * The kinds of connect events an event can report.
     */
    public enum Type {
        loggedIn,
        loggedOut,
        profileChanged,
        loginEnabledChanged,
        dataChanged,
        loginSkipped,
        loginSyncComplete

    }
} // ConnectEvent
