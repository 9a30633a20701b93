/*
 * Two-level comparator: it sorts by the primary KeyComparator and breaks ties with a secondary
 * extracted value.
 */
package triggers;

import app.comparison.NullSafeComparison;

import selectors.ValueExtractor;

import java.util.Comparator;

import org.json.JSONObject;

public final class ThenComparator<T> implements Comparator {

    public final ValueExtractor secondary;
    public final KeyComparator primary;

    public ThenComparator(KeyComparator primary, ValueExtractor secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        int iCompare = this.primary.compare(left, right);
        // Only a zero primary result reaches the secondary key, which compares left before right,
        // unlike the swapped primary order. For example, items tied on the primary key are ordered
        // by their secondary values in argument order.
        return iCompare == 0 ? NullSafeComparison.compareNullable(
                (Comparable) this.secondary.invoke((JSONObject) left),
                (Comparable) this.secondary.invoke((JSONObject) right)
        ) : iCompare;
    }
}
