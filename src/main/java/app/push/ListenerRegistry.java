/*
 * Process-wide registry of MessageHandler objects, held in a static list and guarded by
 * synchronizing on that list. addHandler rejects null and allows duplicates; removeHandler drops
 * the first equal entry.
 */
package app.push;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Objects;

public final class ListenerRegistry {

    public static final ArrayList<MessageHandler> listeners = new ArrayList<>();

    public static final ArrayList<MessageHandler> handlers = new ArrayList<MessageHandler>();

    /**
     * Pairs a handler with a key and a type, and orders entries by handler priority.
     */
    public static final class HandlerEntry<T> implements Comparable<HandlerEntry> {
        public final MessageHandler<T> handler;
        public final String key;
        public final Class<T> type;

        public HandlerEntry(MessageHandler<T> handler, String key, Class<T> type) {
            this.handler = handler;
            this.key = key;
            this.type = type;
        }

        // higher priority first
        @Override
        public final int compareTo(@NonNull HandlerEntry arg) {
            // Subtracting priorities puts the higher priority first: with 5 for this entry and 2
            // for arg, the result is 2 - 5 = -3, so this entry sorts earlier. Ties are broken by
            // identity hash codes.
            int result = arg.handler.getPriority() - handler.getPriority();
            return result != 0 ? result : Integer.compare(System.identityHashCode(this), System.identityHashCode(arg));
        }
    }

    public static void addHandler(@NonNull MessageHandler handler) {
        Objects.requireNonNull(handler);
        synchronized (listeners) {
            listeners.add(handler);
        }
    }

    public static void removeHandler(@NonNull MessageHandler handler) {
        synchronized (listeners) {
            listeners.remove(handler);
        }
    }

}
