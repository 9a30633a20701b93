package app.push;

import java.util.Map;

/**
 * A push message as the app's handlers read it, whatever push service delivered it (FcmMessage
 * wraps a Firebase message).
 */
public interface RemoteMessage2 {

    String getFrom();

    String getMessageId();

    long getSentTime();

    Map<String, String> getData();
}
