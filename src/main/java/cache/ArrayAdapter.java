/*
 * Describes an array type for pooling: tag, length, allocation and per-element size.
 */
package cache;

public interface ArrayAdapter<T> {
    String getTag();

    int getArrayLength(T array);

    T newArray(int length);

    int getElementSize();
}
