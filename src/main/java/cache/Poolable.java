/*
 * Declares release, which GroupedLinkedMap calls on keys it stops keeping.
 */
package cache;

public interface Poolable {
    void release();
}
