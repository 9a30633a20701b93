/*
 * Immutable pair of an overwrite choice and an apply-to-all flag. Equality and the hash both use
 * the two fields, and toString prints the type followed by All or One.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.annotation.NonNull;

import java.util.Objects;

public class OverwriteResult {
    public final OverwriteType type;
    public final boolean applyToAll;

    public OverwriteResult(OverwriteType type, boolean applyToAll) {
        this.type = type;
        this.applyToAll = applyToAll;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OverwriteResult))
            return false;
        OverwriteResult that = (OverwriteResult) o;
        return this.applyToAll == that.applyToAll &&
                this.type == that.type;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(type, applyToAll);
    }

    @NonNull
    @Override
    public final String toString() {
        // String.valueOf keeps a null type printable. For example, a null type with applyToAll
        // false gives "null One".
        return String.valueOf(type) + " " + (applyToAll ? "All" : "One");
    }
}
