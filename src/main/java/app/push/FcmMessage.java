/*
 * Wraps a Firebase RemoteMessage behind the RemoteMessage2 interface. Sender, message id and sent
 * time are read from the message's intent extras, while the data map is passed through unchanged.
 */
package app.push;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public final class FcmMessage implements RemoteMessage2 {

    public final RemoteMessage message;

    public FcmMessage(RemoteMessage message) {
        this.message = message;
    }

    @Override
    public final String getFrom() {
        return message.toIntent().getExtras().getString("from");
    }

    @Override
    public final String getMessageId() {
        RemoteMessage remoteMessage = message;
        String id = remoteMessage.toIntent().getExtras().getString("google.message_id");
        // Prefers the google.message_id key and falls back to message_id when that key is absent.
        return id == null ? remoteMessage.toIntent().getExtras().getString("message_id") : id;
    }

    @Override
    public final long getSentTime() {
        // The sent time may arrive as a Long or as a String. A numeric string such as "1700"
        // parses to 1700, while an unparseable string, a missing key or any other type gives 0.
        Object rawSentTime = message.toIntent().getExtras().get("google.sent_time");
        long sentTime;
        if (rawSentTime instanceof Long) {
            sentTime = (Long) rawSentTime;
        } else {
            if (rawSentTime instanceof String) {
                try {
                    return Long.parseLong((String) rawSentTime);
                } catch (NumberFormatException e) {
                    Log.w("FirebaseMessaging", "Invalid sent time: " + rawSentTime);
                }
            }
            sentTime = 0L;
        }
        return sentTime;
    }

    @Override
    public final Map<String, String> getData() {
        return message.getData();
    }
}
