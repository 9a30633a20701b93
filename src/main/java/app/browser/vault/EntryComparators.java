/*
 * Builds and applies the comparators that order directory listings. comparatorFor maps a DirSort,
 * by its ordinal, to a comparator, and sortEntries runs a stable Collections.sort with it. Most
 * comparators extend BaseEntryComparator, whose compare applies compareFolderFirst when
 * foldersFirst is set, then the subclass's compareEntries key, then a name tie-break.
 * compareNatural orders digit runs by value; from API 24 on, frozen ICU collators take its place
 * for case 0 and the tie-break. TieBreakComparator wraps any comparator with folder grouping and a
 * final FileId key tie-break.
 */
package app.browser.vault;

import android.annotation.TargetApi;
import android.icu.text.Collator;
import android.icu.text.RuleBasedCollator;

import app.accounts.CloudHelper;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import filesource.FileEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Comparators for directory sorting. Most first group by isDirectory() and then isBackupsRoot()
 * (see compareFolderFirst).
 */
public final class EntryComparators {
    /**
     * Orders only by the folder and backups-root keys; since Collections.sort is stable, entries
     * tied on both keep their input order.
     */
    public static final Comparator<FileEntry> folderFirstComparator = new Comparator<FileEntry>() {
        public int compare(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareFolderFirst(fileEntry, fileEntry2);
        }
    };

    /**
     * Entries with isDirectory() true come first, then the backups root. A result of 0 means a tie
     * on these two keys only.
     */
    public static int compareFolderFirst(final FileEntry o1, final FileEntry o2) {
        if (o1.isDirectory() && !o2.isDirectory()) {
            return -1;
        }
        if (!o1.isDirectory() && o2.isDirectory()) {
            return 1;
        }
        // Reached only when both entries have the same isDirectory(); only then does
        // isBackupsRoot() decide, putting the backups root first.
        if (o1.isBackupsRoot() && !o2.isBackupsRoot()) {
            return -1;
        }
        if (!o1.isBackupsRoot() && o2.isBackupsRoot()) {
            return 1;
        }
        return 0;
    }

    /**
     * Chooses by the position of sort among DirSort's constants, so reordering those constants
     * changes which comparator each value gets. Each call builds a new instance, except case 4
     * (the shared folderFirstComparator) and case 10 (whatever UriOps.listener supplies). An
     * unmatched ordinal is reported through Debug and yields null.
     */
    public static Comparator<FileEntry> comparatorFor(final DirSort sort, final boolean foldersFirst) {
        switch (sort.ordinal()) {
            case 0:
                // From API 24 names are ordered by the ICU collator; before that by
                // NaturalNameComparator, which compares getParentPath() values.
                if (CloudHelper.SDK_24_OR_LATER) {
                    final CollatorNameComparator collatorNameComparator = new CollatorNameComparator();
                    collatorNameComparator.foldersFirst = foldersFirst;
                    return collatorNameComparator;
                }
                final NaturalNameComparator stringComparator = new NaturalNameComparator();
                stringComparator.foldersFirst = foldersFirst;
                return (Comparator<FileEntry>) stringComparator;
            case 1:
                final SizeComparator sizeComparator = new SizeComparator();
                sizeComparator.foldersFirst = foldersFirst;
                return sizeComparator;
            case 2:
                // Case 2 sets foldersFirst to true whatever the argument; the assertion only
                // reports a caller passing false.
                Debug.checkAssert(foldersFirst);
                if (CloudHelper.SDK_24_OR_LATER) {
                    final CollatorPathComparator collatorPathComparator = new CollatorPathComparator();
                    collatorPathComparator.foldersFirst = true;
                    return collatorPathComparator;
                }
                final MimeTypeComparator mimeTypeComparator = new MimeTypeComparator();
                mimeTypeComparator.foldersFirst = true;
                return mimeTypeComparator;
            case 3:
                final TimestampComparator timestampComparator = new TimestampComparator();
                timestampComparator.foldersFirst = foldersFirst;
                return timestampComparator;
            case 4:
                Debug.checkAssert(foldersFirst);
                return folderFirstComparator;
            case 5:
                final FolderSizeComparator folderSizeComparator = new FolderSizeComparator();
                folderSizeComparator.foldersFirst = foldersFirst;
                return folderSizeComparator;
            case 6: {
                final CreatedComparator createdComparator = new CreatedComparator();
                createdComparator.foldersFirst = foldersFirst;
                return createdComparator;
            }
            // Cases 7 and 11 share one comparator; cases 7, 9 and 11 ignore the foldersFirst
            // argument and keep BaseEntryComparator's default of true.
            case 7:
            case 11: {
                return new LastAccessComparator();
            }
            case 8:
                final NameComparator nameComparator = new NameComparator();
                nameComparator.foldersFirst = foldersFirst;
                return nameComparator;
            case 9: {
                return new LastModifiedComparator();
            }
            case 10:
                return UriOps.listener.getSortComparator();
            default: {
                Debug.assertNowWith(sort + " " + foldersFirst);
                return null;
            }
        }
    }

    /**
     * Sorts list in place. Nothing with no folder grouping keeps the current order; every other
     * combination sorts with the comparator from comparatorFor.
     */
    public static void sortEntries(final List<FileEntry> list, final DirSort dirSort, final boolean foldersFirst) {
        if (dirSort == DirSort.Nothing && !foldersFirst) {
            return;
        }
        final Comparator<FileEntry> comparatorFor = comparatorFor(dirSort, foldersFirst);
        // Any Throwable from the sort, including one thrown by a comparator, is reported through
        // Debug instead of reaching the caller, so the caller gets no signal that the list may not
        // be fully sorted.
        try {
            Collections.sort(list, (Comparator<? super FileEntry>) comparatorFor);
        } catch (Throwable t) {
            Debug.assertCauseWith(t, dirSort + " " + foldersFirst);
        }
    }

    /**
     * Same result as Long.compare: compareLong(5, 9) is -1, compareLong(9, 5) is 1, equal values
     * give 0; comparing instead of subtracting cannot overflow.
     */
    public static int compareLong(final long n, final long n2) {
        if (n < n2) {
            return -1;
        }
        if (n > n2) {
            return 1;
        }
        return 0;
    }

    /**
     * Orders by getSummary(), a null summary before any non-null one and two nulls tied. As a
     * NaturalNameComparator subclass it gets no name tie-break from BaseEntryComparator, so equal
     * summaries stay tied.
     */
    public static final class NameComparator extends NaturalNameComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            final String summary = fileEntry.getSummary();
            final String summary2 = fileEntry2.getSummary();
            if (summary == null && summary2 == null) {
                return 0;
            }
            if (summary == null) {
                return -1;
            }
            if (summary2 == null) {
                return 1;
            }
            return compareNatural(summary, summary2, digitFlags);
        }
    }

    /**
     * Orders by getLength(), smallest first.
     */
    public static final class LastModifiedComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareLong(fileEntry.getLength(), fileEntry2.getLength());
        }
    }

    /**
     * Orders by getCreationTime(), earliest first.
     */
    public static final class LastAccessComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareLong(fileEntry.getCreationTime(), fileEntry2.getCreationTime());
        }
    }

    /**
     * Orders by getAccessTime(), earliest first.
     */
    public static final class CreatedComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareLong(fileEntry.getAccessTime(), fileEntry2.getAccessTime());
        }
    }

    /**
     * Puts the backups root ahead of every other entry even when foldersFirst is false, then
     * orders by getDownloadedBytes(), smallest first.
     */
    public static final class FolderSizeComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            if (fileEntry.isBackupsRoot() && !fileEntry2.isBackupsRoot()) {
                return -1;
            }
            if (!fileEntry.isBackupsRoot() && fileEntry2.isBackupsRoot()) {
                return 1;
            }
            return compareLong(fileEntry.getDownloadedBytes(), fileEntry2.getDownloadedBytes());
        }
    }

    /**
     * Same backups-root rule, then getTimestamp() ascending.
     */
    public static final class TimestampComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            if (fileEntry.isBackupsRoot() && !fileEntry2.isBackupsRoot()) {
                return -1;
            }
            if (!fileEntry.isBackupsRoot() && fileEntry2.isBackupsRoot()) {
                return 1;
            }
            return compareLong(fileEntry.getTimestamp(), fileEntry2.getTimestamp());
        }
    }

    /**
     * Null mime type names sort first; the rest use the case-sensitive String.compareTo, so
     * "Video" sorts before "audio".
     */
    public static final class MimeTypeComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            final String mimeTypeName = fileEntry.getMimeTypeName();
            final String mimeTypeName2 = fileEntry2.getMimeTypeName();
            if (mimeTypeName == null && mimeTypeName2 == null) {
                return 0;
            }
            if (mimeTypeName == null && mimeTypeName2 != null) {
                return -1;
            }
            if (mimeTypeName != null && mimeTypeName2 == null) {
                return 1;
            }
            return mimeTypeName.compareTo(mimeTypeName2);
        }
    }

    public static final class SizeComparator extends BaseEntryComparator {

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareLong(fileEntry.getDecryptedSize(), fileEntry2.getDecryptedSize());
        }
    }

    /**
     * On its own compares getParentPath() values with compareNatural; BaseEntryComparator skips
     * its tie-break for this class and its subclasses.
     */
    public static class NaturalNameComparator extends BaseEntryComparator {
        // Compares digit runs by numeric value, other runs lexicographically
        public static int compareNatural(String str1, String str2, boolean[] digitFlags) {
            // Walks both strings one run at a time. Example: "file9" against "file10": the "file"
            // runs tie, then "9" and "10" have 1 and 2 significant digits, so the result is
            // negative and "file9" comes first. Both strings must be non-null.
            int len1 = str1.length();
            int len2 = str2.length();
            int i1 = 0;
            int i2 = 0;

            while (i1 < len1 && i2 < len2) {
                int e1 = chunkEnd(str1, i1, digitFlags);
                // digitFlags[0] is overwritten by the next chunkEnd call, so it is read straight
                // away.
                boolean isDigit1 = digitFlags[0];
                String chunk1 = str1.substring(i1, e1);
                int clen1 = chunk1.length();
                i1 = e1;

                int e2 = chunkEnd(str2, i2, digitFlags);
                boolean isDigit2 = digitFlags[0];
                String chunk2 = str2.substring(i2, e2);
                int clen2 = chunk2.length();
                i2 = e2;

                int cmp;
                // Digit runs compare by significant digit count, then digit by digit, so no
                // numeric parse can overflow on long runs.
                if (isDigit1 && isDigit2) {
                    int ls1 = 0;
                    while(ls1 < clen1 && chunk1.charAt(ls1) == '0') {
                        ls1++;
                    }

                    int ls2 = 0;
                    while(ls2 < clen2 && chunk2.charAt(ls2) == '0') {
                        ls2++;
                    }

                    cmp = (clen1 - ls1) - (clen2 - ls2);
                    if (cmp != 0) {
                        return cmp;
                    }

                    chunk1 = chunk1.substring(ls1);
                    chunk2 = chunk2.substring(ls2);
                    cmp = chunk1.compareTo(chunk2);
                    if (cmp != 0) {
                        return cmp;
                    }

                    // Same value with different padding: more leading zeros sorts first, e.g.
                    // "007" against "7" gives 1 - 3 = -2, so "a007" precedes "a7".
                    cmp = clen2 - clen1;
                } else {
                    // If only one run is digits, or neither is, the runs compare by
                    // String.compareTo.
                    cmp = chunk1.compareTo(chunk2);
                }

                if (cmp != 0) {
                    return cmp;
                }
            }

            // All compared runs tied, so the shorter string comes first; an empty string sorts
            // before any non-empty one.
            return len1 - len2;
        }

        /**
         * Returns the end of the run starting at ix and stores in digitFlags[0] whether it is a
         * digit run. ix must lie inside str; the do-while consumes at least one character, so
         * every run is non-empty and the caller's loop always advances.
         */
        public static int chunkEnd(String str, int ix, boolean[] digitFlags) {
            boolean isDigitChunk = Character.isDigit(str.charAt(ix));
            digitFlags[0] = isDigitChunk;

            do {
                ix++;
            } while(ix < str.length() && Character.isDigit(str.charAt(ix)) == isDigitChunk);
            return ix;
        }

        @Override
        public int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareNatural(fileEntry.getParentPath(), fileEntry2.getParentPath(), digitFlags);
        }
    }

    @TargetApi(24)
    public static final class CollatorPathComparator extends BaseEntryComparator {
        /**
         * One collator for all instances; freeze() makes it immutable, which lets it be shared
         * across threads.
         */
        public static final RuleBasedCollator collator = (RuleBasedCollator)Collator.getInstance(Locale.ENGLISH);

        static {
            // Numeric collation orders digit runs by value, lower case sorts before upper where
            // only case differs, and strength 2 is Collator.TERTIARY, so case and accent
            // differences still count.
            collator.setNumericCollation(true);
            collator.setLowerCaseFirst(true);
            collator.setStrength(2);
            collator.freeze();
        }

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            String name1 = fileEntry.getName();
            String name2 = fileEntry2.getName();
            String localPath1 = fileEntry.getLocalPath();
            String localPath2 = fileEntry2.getLocalPath();
            // Entries with isDirectory() true compare as name + "/"; others compare as local path,
            // a space, then name.
            String str1 = fileEntry.isDirectory() ? name1 + "/" : localPath1 + " " + name1;
            String str2 = fileEntry2.isDirectory() ? name2 + "/" : localPath2 + " " + name2;
            return collator.compare(str1, str2);
        }
    }

    @TargetApi(24)
    public static final class CollatorNameComparator extends BaseEntryComparator {
        public static final RuleBasedCollator collator = (RuleBasedCollator)Collator.getInstance(Locale.ENGLISH);

        static {
            collator.setNumericCollation(true);
            collator.setLowerCaseFirst(true);
            collator.setStrength(2);
            collator.freeze();
        }

        /**
         * Directory names get a trailing "/", and a non-directory name without a dot is doubled
         * around a space, so "README" is compared as "README README". Also the API 24+ tie-break
         * used by BaseEntryComparator.
         */
        public static int compareDisplayNames(FileEntry fileEntry, FileEntry fileEntry2) {
            String str1 = fileEntry.getName();
            String str2 = fileEntry2.getName();
            if (fileEntry.isDirectory()) {
                str1 = str1 + "/";
            }

            if (fileEntry2.isDirectory()) {
                str2 = str2 + "/";
            }

            if (!fileEntry.isDirectory() && !str1.contains(".")) {
                str1 = str1 + " " + str1;
            }

            if (!fileEntry2.isDirectory() && !str2.contains(".")) {
                str2 = str2 + " " + str2;
            }

            return collator.compare(str1, str2);
        }

        @Override
        public final int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2) {
            return compareDisplayNames(fileEntry, fileEntry2);
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to FileEntry, so any other type throws
     * ClassCastException. digitFlags is per-instance scratch for compareNatural, so one instance
     * must not serve two sorts at once.
     */
    public abstract static class BaseEntryComparator implements Comparator {
        public boolean foldersFirst = true;
        public boolean[] digitFlags = new boolean[1];

        @Override
        public final int compare(final Object o, final Object o2) {
            final FileEntry fileEntry = (FileEntry) o;
            final FileEntry fileEntry2 = (FileEntry) o2;
            if (foldersFirst) {
                final int compareFolderFirst = EntryComparators.compareFolderFirst(fileEntry, fileEntry2);
                if (compareFolderFirst != 0) {
                    return compareFolderFirst;
                }
            }
            int n = this.compareEntries(fileEntry, fileEntry2);
            // A zero key falls back to name order: compareNatural on parent paths before API 24,
            // compareDisplayNames from 24. Name comparators, NameComparator included, are
            // excluded, so their ties stay 0.
            if (n == 0 && !(this instanceof NaturalNameComparator) && !(this instanceof CollatorNameComparator)) {
                if (!CloudHelper.SDK_24_OR_LATER) {
                    n = NaturalNameComparator.compareNatural(fileEntry.getParentPath(), fileEntry2.getParentPath(), digitFlags);
                } else {
                    n = CollatorNameComparator.compareDisplayNames(fileEntry, fileEntry2);
                }
            }
            return n;
        }

        public abstract int compareEntries(final FileEntry fileEntry, final FileEntry fileEntry2);
    }

    /**
     * Adds optional folder grouping and a last tie-break on FileId keys to baseComparator.
     * reversed negates only that key tie-break, not the folder or base order; if either id is null
     * the result stays 0.
     */
    public static final class TieBreakComparator implements Comparator<FileEntry> {
        public boolean reversed;
        public Comparator<FileEntry> baseComparator;
        public boolean foldersFirst;

        public TieBreakComparator(Comparator<FileEntry> baseComparator, boolean foldersFirst, boolean reversed) {
            this.baseComparator = baseComparator;
            this.foldersFirst = foldersFirst;
            this.reversed = reversed;
        }

        @Override
        public final int compare(FileEntry xEntry, FileEntry yEntry) {
            if (foldersFirst) {
                int ff = compareFolderFirst(xEntry, yEntry);
                if (ff != 0) {
                    return ff;
                }
            }

            int cmp = baseComparator.compare(xEntry, yEntry);
            if (cmp != 0) {
                return cmp;
            }

            FileId xid = xEntry.getId();
            FileId yid = yEntry.getId();
            if (xid != null && yid != null) {
                cmp = xid.getKey().compareTo(yid.getKey());
            }

            return reversed ? -cmp : cmp;
        }
    }
}
