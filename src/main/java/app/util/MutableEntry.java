/*
 * Map.Entry whose key and value are public mutable fields; setValue stores the new value and
 * returns the old one, and equality stays Object identity.
 */
package app.util;

import java.util.Map;

final public class MutableEntry<K, V> implements Map.Entry<K, V>
{
    public K key;
    public V value;

    public MutableEntry(K k, V v)
    {
        this.key = k;
        this.value = v;
    }

    @Override
    public final K getKey()
    {
        return key;
    }

    @Override
    public final V getValue()
    {
        return value;
    }

    @Override
    public final V setValue(V value)
    {
        V oldValue = this.value;
        this.value = value;
        return oldValue;
    }
}
