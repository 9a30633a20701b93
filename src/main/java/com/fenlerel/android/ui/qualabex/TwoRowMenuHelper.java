/*
 * Holds ALL_MATCHING, a set whose contains and containsAll answer true for any argument, although
 * iterating it yields nothing and its size is zero.
 */
package com.fenlerel.android.ui.qualabex;

import java.util.Collection;
import java.util.HashSet;

public final class TwoRowMenuHelper {

    public static final Collection<Integer> ALL_MATCHING = new HashSet<Integer>() {
        @Override
        public final boolean contains(Object o) {
            return true;
        }

        @Override
        public final boolean containsAll(Collection<?> c) {
            return true;
        }
    };
}
