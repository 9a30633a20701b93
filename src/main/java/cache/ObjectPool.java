/*
 * Declares a pool of objects fetched by size and class.
 */
package cache;

public interface ObjectPool {
    void trimMemory(int level);

    void clearMemory();

    <T> T get(int size, Class<T> arrayClass);

    Object removeLast();

    <T> void put(T array);
}
