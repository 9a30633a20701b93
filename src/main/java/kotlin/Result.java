/*
 * Holds one outcome in value: a Failure wrapping a Throwable means failure, and any other object
 * is a success value. Two Results are equal when their values are equal, and the hash follows the
 * value, with 0 for null. toString prints "Success(5)" for 5, or the Failure's own "Failure(...)"
 * text. Failure compares and hashes by its exception. The static a returns that exception for a
 * Failure and null for anything else.
 */
package kotlin;

import app.util.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * A discriminated union that encapsulates successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
public final class Result<T> implements Serializable {
    private Object value;
    public static final class Failure implements Serializable {
        public final Throwable exception;

        public  Failure(Throwable exception) {
            super();
            Intrinsics.e(exception, "exception");
            this.exception = exception;
        }
        public boolean equals(Object other) {
            return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return CommonUtils.newStringBuilder("Failure(").append(this.exception).append(')').toString();
        }
    }

    public boolean equals(Object other) {
        return other instanceof Result && Intrinsics.areEqual(this.value, ((Result)other).value);
    }

    public int hashCode() {
        return this.value != null ? this.value.hashCode() : 0;
    }

    public String toString() {
        return this.value instanceof Result.Failure ? this.value.toString() : "Success(" + this.value + ')';
    }

    public static final Throwable a(Object result) {
        return  (result instanceof Failure) ? ((Failure) result).exception : null;
    }
}
