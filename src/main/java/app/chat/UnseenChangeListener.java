package app.chat;

import androidx.annotation.Nullable;

/**
 * Told when the count of unseen chat events changes; registered in UnseenEventsNotifier.LISTENERS.
 */
public interface UnseenChangeListener {
    /**
     * eventId names the event that changed the count, or is null when only the count is known.
     */
    void onChatEventsReceived(@Nullable String eventId);
}
