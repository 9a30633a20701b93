/*
 * Holds one page of items plus the cursor for the next page. browseAll drives a PageLoader
 * starting from a null cursor and prints each page until a page returns a null cursor.
 */
package com.fenlerel.connect.common.files;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Pager<T> {

    private List<T> items;
    private String cursor;

    public Pager() {
    }

    /**
     * The argument only picks the item type. SharedFileResult gives ten SharedFileResult items;
     * anything else gives ten FileResult items named test0 to test9. The cursor is always the
     * placeholder string, and the cast to T is unchecked.
     */
    public Pager(String cursor) {
        this.cursor = "encodedCursorString";
        items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            T b = (T) (("SharedFileResult".equals(cursor)) ? new SharedFileResult("") : new FileResult("test" + i));
            items.add(b);
        }
    }

    public Pager(List<T> objects, String cursor) {
        this.items = objects;
        this.cursor = cursor;
    }


    /**
     * Exceptions from the loader propagate to the caller. If the loader never returns a null
     * cursor, this loop keeps running.
     */
    public static void browseAll(PageLoader pager) throws Throwable {
        String cursor = null;

        do {

            Pager<?> page = pager.load(cursor);
            page.print(System.out);
            cursor = page.getCursor();

        } while (cursor != null);

    }

    public String getCursor() {
        return cursor;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Items must be set first; the no-arg constructor leaves them null.
     */
    public void print(PrintStream out) {
        for (T item : items) {
            out.println(String.valueOf(item));
        }
        out.println("cursor = " + cursor);
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            sb.append(item)
                    .append("\n");
        }
        sb.append("cursor = ")
                .append(cursor);
        return sb.toString();
    }

    public interface PageLoader {
        public Pager load(String cursor) throws Throwable;
    }
}
