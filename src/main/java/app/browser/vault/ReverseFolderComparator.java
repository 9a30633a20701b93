package app.browser.vault;

import filesource.FileEntry;

import java.util.Comparator;

public final class ReverseFolderComparator implements Comparator {
    public final Comparator delegate;

    public ReverseFolderComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object x, Object y) {
        FileEntry xEntry = (FileEntry) x;
        FileEntry yEntry = (FileEntry) y;

        int compare = delegate.compare(xEntry, yEntry);

        // Negates the delegate only within the same isDirectory group. Across groups the delegate's
        // order is kept, so grouping survives the reversal.
        return xEntry.isDirectory() == yEntry.isDirectory() ? -compare : compare;
    }
}
