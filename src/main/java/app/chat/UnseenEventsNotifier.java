package app.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the registered listeners when the count of unseen chat events changes. Callers add and
 * remove listeners under the lock of LISTENERS.
 */
public final class UnseenEventsNotifier {
    public static final Set<UnseenChangeListener> LISTENERS = new HashSet<>();

    /**
     * The count last reported; -1 before the first report.
     */
    public static int lastCount = -1;

    private UnseenEventsNotifier() {
    }

    /**
     * Only a count that differs from the last one reaches the listeners.
     */
    public static void notifyListeners(int newEventCount) {
        ArrayList<UnseenChangeListener> listeners;
        synchronized (LISTENERS) {
            if (newEventCount == lastCount) {
                return;
            }
            lastCount = newEventCount;
            listeners = new ArrayList<>(LISTENERS);
        }
        for (UnseenChangeListener listener : listeners) {
            listener.onChatEventsReceived(null);
        }
    }
}
