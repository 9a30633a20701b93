/*
 * Abstract getters for a raw value and a bound value, and either getter may throw.
 */
package app.binding2;

public abstract class PropertyAccessor<ValueType, BoundType> {

    public abstract Object getValue() throws Exception;
    public abstract Object getBoundValue() throws Exception;
}
