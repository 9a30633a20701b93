/*
 * Computes a value on the first getValue and caches it for all threads. getValue first reads the
 * volatile _value without locking. Only while _value still holds the UNINITIALIZED_VALUE marker
 * does it lock on the instance itself, check again, run the initializer, store the result and then
 * drop the initializer. If the initializer throws, the marker stays in place and the next call
 * tries again. toString never starts the computation, while serialization substitutes an
 * InitializedLazyImpl holding the computed value.
 */
package kotlin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock, int dmlocalparamcount) {
        super();
        Intrinsics.e(initializer, "initializer");
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    private Function0<? extends T> initializer;
    private volatile Object _value;
    private final Object lock;
    public T getValue() {
        Object _v1 = this._value;
        if(_v1 != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) _v1;
        }
        synchronized(this.lock) {
            Object _v2 = this._value;
            if(_v2 == UNINITIALIZED_VALUE.INSTANCE) {
                Function0<? extends T> currentInitializer = this.initializer;
                Intrinsics.checkNotNull(currentInitializer);
                Object t = currentInitializer.invoke();
                this._value = t;
                this.initializer = null;
                return (T) t;
            } else {
                return (T)_v2;
            }
        }
    }

    public String toString() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(this.getValue())
                : "Lazy value not initialized yet.";
    }

    private final Object writeReplace() {
        return (Object) (new InitializedLazyImpl(this.getValue()));
    }
}
