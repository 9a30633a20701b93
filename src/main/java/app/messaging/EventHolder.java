/*
 * Holds a single Firebase messaging client event so it can be passed around as one non-null
 * object.
 */
package app.messaging;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class EventHolder {

    public final @NonNull
    MessagingClientEvent event;

    public EventHolder(@NonNull MessagingClientEvent event) {
        this.event = event;
    }
}
