/*
 * Wraps another comparator and negates its result, so entries sort in reverse order.
 */
package com.fenlerel.libfilemng.fragment.base;

import filesource.FileEntry;

import java.util.Comparator;

public final class ReverseComparator extends DirSortUtil.AbstractEntryComparator {
    public final Comparator comparator;

    public ReverseComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public final int compareEntries(FileEntry entry1, FileEntry entry2) {
        // A wrapped result of 2 (entry1 after entry2) becomes -2, which puts entry1 first.
        return -comparator.compare(entry1, entry2);
    }
}
