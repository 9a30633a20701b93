/*
 * Orders JSONObject items by a key taken from each item, with null-tolerant comparison.
 */
package triggers;

import java.util.Comparator;

import org.json.JSONObject;

import app.comparison.NullSafeComparison;

public final class KeyComparator<T> implements Comparator {
    public final KeySelector keyExtractor;

    public KeyComparator(KeySelector keyExtractor) {
        this.keyExtractor = keyExtractor;
    }

    // Descending order: the second argument's key is compared first
    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        // Both arguments must be JSONObjects and each extracted key must be Comparable, or the
        // casts throw ClassCastException.
        return NullSafeComparison.compareNullable((Comparable) this.keyExtractor.invoke((JSONObject) right), (Comparable) this.keyExtractor.invoke((JSONObject) left));
    }
}
