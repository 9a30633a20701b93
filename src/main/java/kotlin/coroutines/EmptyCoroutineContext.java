/*
 * A coroutine context with no elements that acts as the identity for context operations. get finds
 * nothing, fold returns the initial value untouched, minusKey returns this context, and plus
 * returns the other context as it is. The single instance G is built in the static block, and
 * readResolve returns it so that deserialization yields that same instance. The hash code is fixed
 * at 0.
 */
package kotlin.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public int hashCode() {
        return 0;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }

    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.e(key, "key");
        return null;
    }

    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.e(operation, "operation");
        return initial;
    }

    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.e(key, "key");
        return this;
    }

    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.e(context, "context");
        return context;
    }

    private final Object readResolve() {
        return G;
    }

    public EmptyCoroutineContext() {
    }

    static {
        EmptyCoroutineContext instance = new EmptyCoroutineContext();
        G = instance;
    }

    public static final EmptyCoroutineContext G;
    private static final long serialVersionUID = 0L;
}
