/*
 * Single-method interface for objects that report their count as an int.
 */
package encoders;

public interface Countable {
    int count();
}
