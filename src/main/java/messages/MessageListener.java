package messages;

/**
 * Told when chat messages arrived, so the shown list can be refreshed.
 */
public interface MessageListener {
    void onChatMessagesReceived(String eventId);
}
