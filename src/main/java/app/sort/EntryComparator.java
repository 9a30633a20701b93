package app.sort;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their String keys (used to print event parameters in a stable order).
 */
public final class EntryComparator implements Comparator<Map.Entry<String, ?>> {
    public static final EntryComparator INSTANCE = new EntryComparator();

    @Override
    public int compare(Map.Entry<String, ?> a, Map.Entry<String, ?> b) {
        return a.getKey().compareTo(b.getKey());
    }
}
