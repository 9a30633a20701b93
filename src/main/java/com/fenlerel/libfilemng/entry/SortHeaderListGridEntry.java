package com.fenlerel.libfilemng.entry;

/**
 * The header row above a group of entries that share a sort key (a date, a letter, a size range),
 * in list and grid modes; the scroll label shows its name.
 */
public class SortHeaderListGridEntry extends SubheaderListGridEntry {

    public SortHeaderListGridEntry(String name) {
        this(name, 0);
    }

    public SortHeaderListGridEntry(String name, int iconId) {
        super(name, iconId);
    }
}
