/*
 * Groups values under keys and keeps the groups in a circular doubly linked list around a sentinel
 * head. get takes a value from a group and moves that group to just after head, the most recent
 * end. put appends a value and links any new group just before head. removeLast takes values from
 * the end before head and discards groups that turn out empty. The map and the list must always
 * hold the same entries.
 */
package cache;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class GroupedLinkedMap<K extends Poolable, V> {
    /**
     * Sentinel that never holds a key; when no groups exist its prev and next point to itself.
     */
    public final LinkedEntry<K, V> head = new LinkedEntry<>();
    /**
     * Lookups depend on K's equals and hashCode, and every entry stored here is also linked into
     * the list.
     */
    public final HashMap keyToList = new HashMap();

    @Nullable
    public final V get(K key) {
        LinkedEntry<K, V> entry = (LinkedEntry<K, V>) this.keyToList.get(key);
        if (entry == null) {
            entry = new LinkedEntry<K, V>(key);
            this.keyToList.put(key, entry);
        } else {
            // An equal key is already stored in the entry, so the caller's key is released rather
            // than kept.
            key.release();
        }

        // move to front
        entry.prev.next = entry.next;
        entry.next.prev = entry.prev;
        // A fresh entry's prev and next point to itself, so the unlink above changes nothing
        // before it is spliced in after head.
        entry.prev = this.head;
        entry.next = this.head.next;
        entry.next.prev = entry;
        entry.prev.next = entry;

        V removed;
        // A group created by get has no value list yet and yields null; values come off the end,
        // so the last one put is returned first.
        int size = entry.values != null ? entry.values.size() : 0;
        if (size > 0) {
            removed = (V) entry.values.remove(size - 1);
        } else {
            removed = null;
        }

        return removed;
    }


    public final void put(K key, V value) {
        LinkedEntry<K, V> entry = (LinkedEntry<K, V>) this.keyToList.get(key);
        if (entry == null) {
            entry = new LinkedEntry<K, V>(key);

            // remove from list
            entry.prev.next = entry.next;
            entry.next.prev = entry.prev;

            // add to back
            entry.prev = head.prev;
            // Spliced in before head, a new group sits where removeLast looks first.
            entry.next = head;
            head.prev = entry;
            entry.prev.next = entry;
            this.keyToList.put(key, entry);

        } else {
            key.release();
        }
        if (entry.values == null)
            entry.values = new ArrayList<V>();

        entry.values.add(value);
    }

    @Nullable
    public final V removeLast() {
        LinkedEntry<K, V> last = this.head.prev;
        // Each group that yields nothing is unlinked, unmapped and has its key released, so one
        // call may drop several empty groups; null means every group was empty.
        while (!last.equals(this.head)) {
            V removed = last.values != null && last.values.size() > 0 ? (V) last.values.remove(last.values.size() - 1) : null;
            if (removed != null) {
                return removed;
            } else {// remove from list
                last.prev.next = last.next;
                last.next.prev = last.prev;
                // remove from map
                this.keyToList.remove(last.key);
                last.key.release();
                // The unlinked entry still holds its old prev, so the walk continues toward the
                // front.
                last = last.prev;
            }
        }

        return null;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        LinkedEntry<K, V> current = this.head.next;
        while (!current.equals(this.head)) {
            hadAtLeastOneItem = true;
            builder.append('{').append(current.key).append(':').append(current.values != null ? current.values.size() : 0).append("}, ");
            current = current.next;
        }

        if (hadAtLeastOneItem) {
            // Drops the trailing ", "; one group holding two values prints as "GroupedLinkedMap(
            // {k:2} )".
            builder.delete(builder.length() - 2, builder.length());
        }

        builder.append(" )");
        return builder.toString();
    }

    public static final class LinkedEntry<K, V> {
        public final K key;
        public LinkedEntry<K, V> next;
        public LinkedEntry<K, V> prev;
        public ArrayList values;

        public LinkedEntry() {
            this(null);
        }

        public LinkedEntry(K key) {
            this.prev = this;
            this.next = this;
            this.key = key;
        }
    }
}
