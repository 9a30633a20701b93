/*
 * Cursor-based paging options: a cursor, an order string and a page size. Static helpers supply a
 * default when none is given and cap the size.
 */
package com.fenlerel.connect.common.files;

public class ListOptions {

    /**
     * The no-arg constructor uses this size. The three-argument normalize only caps sizes from
     * above, so -1 passes through unchanged.
     */
    private static final int DEFAULT_SIZE = -1;
    private String cursor;
    private String order;
    private int size;

    public ListOptions() {
        this.size = DEFAULT_SIZE;
    }

    public static ListOptions normalize(ListOptions listOptions) {
        return normalize(listOptions, 100);
    }

    public static ListOptions normalize(ListOptions listOptions, int defaultSize) {
        // A non-null argument is returned as the same instance, not a copy, with its cursor and
        // size as they were.
        return listOptions == null ? new ListOptions(null, defaultSize) : listOptions;
    }

    public static ListOptions normalize(ListOptions listOptions, int defaultSize, int maxSize) {
        ListOptions normalized = normalize(listOptions, defaultSize);
        // Caps the size in place: with size 500 and maxSize 200, the caller's own object is
        // changed to 200.
        if (normalized.getSize() > maxSize)
            normalized.setSize(maxSize);
        return normalized;
    }


    public ListOptions(String cursor, int size) {
        this.cursor = cursor;
        this.size = size;
    }


    /**
     * The argument is ignored. Gives the placeholder cursor nextCursor, no order and size 100.
     */
    public ListOptions(String dummyUnused) {
        this.cursor = "nextCursor";
        this.order = null;
        this.size = 100;
    }

    public String getCursor() {
        return cursor;
    }

    public String getOrder() {
        return order;
    }

    public int getSize() {
        return size;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSize(int size) {
        this.size = size;
    }


}
