/*
 * Builds and applies comparators that order FileEntry lists for a chosen DirSort. sortAsc asks
 * getComparator for a comparator and sorts the list with it. Most sort kinds yield an
 * AbstractEntryComparator subclass, whose compare puts pinned entries first, then optionally
 * directories, then the subclass's own key, then the name. Similarity takes its comparator from
 * UriOps.handler. IdTieBreakComparator wraps any comparator and settles remaining ties by file id
 * key.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.icu.text.Collator;
import android.icu.text.RuleBasedCollator;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.UriOps;
import filesource.FileEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DirSortUtil {

    /**
     * Orders only by kind: a directory before a non-directory gives -1, the reverse gives 1, and
     * two directories or two files give 0, so under the stable Collections.sort each group keeps
     * its previous order.
     */
    public static int compareDirsFirst(FileEntry f1, FileEntry f2) {
        if (f1.isDirectory() && !f2.isDirectory())
            return -1;
        if (!f1.isDirectory() && f2.isDirectory())
            return 1;
        return 0;
    }

    public static final Comparator<FileEntry> dirsFirst = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry f1, FileEntry f2) {
            return DirSortUtil.compareDirsFirst(f1, f2);
        }
    };

    /**
     * Same result as Long.compare; comparing instead of subtracting avoids overflow, e.g. x =
     * Long.MIN_VALUE, y = 1 gives -1 where x - y would wrap to a positive value.
     */
    public static int compareLongs(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * sortAsc passes its sortReverse flag as ascending. Nothing and Type expect true, and Type
     * forces it. Rank, Relevance and Storage ignore the flag. Any other sort returns null after
     * logging.
     */
    public static Comparator<FileEntry> getComparator(DirSort sort, boolean ascending) {
        if (sort == DirSort.Nothing) {
            Debug.assrt(ascending);
            return dirsFirst;
        } else if (sort == DirSort.Name) {
            AbstractEntryComparator cmp = new NameComparator();
            cmp.ascending = ascending;
            return cmp;
        } else if (sort == DirSort.Size) {
            AbstractEntryComparator cmp = new SizeComparator();
            cmp.ascending = ascending;
            return cmp;
        } else if (sort == DirSort.Type) {
            Debug.assrt(ascending);
            AbstractEntryComparator cmp = new PathComparator();
            // Type ignores the caller's flag, so directories are always grouped first under this
            // sort.
            cmp.ascending = true;
            return cmp;
        } else if (sort == DirSort.Modified) {
            AbstractEntryComparator cmp = new TimestampComparator();
            cmp.ascending = ascending;
            return cmp;
        } else if (sort == DirSort.Created) {
            AbstractEntryComparator cmp = new DateComparator();
            cmp.ascending = ascending;
            return cmp;
        } else if (sort == DirSort.Duration) {
            AbstractEntryComparator cmp = new DurationComparator();
            cmp.ascending = ascending;
            return cmp;
        } else if (sort == DirSort.Rank || sort == DirSort.Relevance) {
            // Returned with the default ascending of true, so directories still come first and
            // ranks compare smallest first.
            return new RankComparator();
        } else if (sort == DirSort.Label) {
            AbstractEntryComparator cmp = new LabelComparator();
            cmp.ascending = ascending;
            return cmp;
        } else if (sort == DirSort.Storage) {
            return new StorageComparator();
        } else if (sort == DirSort.Similarity) {
            // Neither the dirs-first grouping nor the ascending flag is applied here; order is
            // whatever the handler's comparator defines.
            return UriOps.handler.getSortComparator();
        }
        Debug.wtf(sort + " " + ascending);
        return null;
    }

    /**
     * Sorts the list in place according to the given sort order.
     */
    public static void sortAsc(@NonNull List<FileEntry> files, DirSort sort,
            boolean sortReverse) {
        // Nothing without the flag leaves the list's current order untouched; with the flag set it
        // falls through and only groups directories first.
        if (sort == DirSort.Nothing && !sortReverse)
            return;

        Comparator<FileEntry> cmp = getComparator(sort, sortReverse);

        // Any Throwable from sorting is logged with the sort and flag instead of reaching the
        // caller.
        try {
            Collections.sort(files, cmp);
        } catch (Throwable e) {
            Debug.wtf(e, sort + " " + sortReverse);
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to FileEntry, so the list must hold only
     * FileEntry objects or the cast throws ClassCastException.
     */
    public static abstract class AbstractEntryComparator implements Comparator {

        /**
         * Only decides whether directories are grouped before files in compare; the key order from
         * compareEntries is not negated by it.
         */
        public boolean ascending = true;

        @Override
        public int compare(Object object1, Object object2) {
            FileEntry entry1 = (FileEntry) object1;
            FileEntry entry2 = (FileEntry) object2;

            // pinned entries always come first
            if (entry1.isPinned() && !entry2.isPinned()) {
                return -1;
            } else if (!entry1.isPinned() && entry2.isPinned()) {
                return 1;
            }

            // With ascending false, directories and files mix and are ordered purely by the
            // subclass key.
            int c = ascending ? compareDirsFirst(entry1, entry2) : 0;
            if (c == 0) {
                c = compareEntries(entry1, entry2);
                // Ties fall back to names except for NameComparator and its subclass
                // LabelComparator; e.g. two entries with null labels compare as 0 under
                // LabelComparator and keep their list order.
                if (c == 0 && !(this instanceof NameComparator)) {
                    // fall back to alphabetical order
                    c = NameComparator.compareNames(entry1, entry2);
                }
            }
            return c;
        }

        public abstract int compareEntries(@NonNull FileEntry entry1, @NonNull FileEntry entry2);
    }

    public static class NameComparator extends AbstractEntryComparator {

        /**
         * English collator: numeric collation puts file2 before file10, lower case sorts ahead of
         * upper case for otherwise equal text, and freeze makes the shared instance immutable.
         */
        public static final RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);

        static {
            collator.setNumericCollation(true);
            collator.setLowerCaseFirst(true);
            collator.setStrength(Collator.TERTIARY);
            collator.freeze();
        }

        public static int compareNames(FileEntry e1, FileEntry e2) {
            String name1 = e1.getName();
            String name2 = e2.getName();
            // A directory named docs is compared as "docs/" while a file named docs stays "docs".
            name1 = e1.isDirectory() ? name1.concat("/") : name1;
            name2 = e2.isDirectory() ? name2.concat("/") : name2;
            return collator.compare(name1, name2);
        }

        @Override
        public int compareEntries(FileEntry entry1, FileEntry entry2) {
            return compareNames(entry1, entry2);
        }
    }

    public static final class SizeComparator extends AbstractEntryComparator {

        @Override
        public int compareEntries(FileEntry entry1, FileEntry entry2) {
            return compareLongs(entry1.getSize(), entry2.getSize());
        }

    }

    public static final class PathComparator extends AbstractEntryComparator {

        public static final RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);

        static {
            collator.setNumericCollation(true);
            collator.setLowerCaseFirst(true);
            collator.setStrength(Collator.TERTIARY);
            collator.freeze();
        }

        @Override
        public int compareEntries(FileEntry entry1, FileEntry entry2) {
            String name1 = entry1.getName();
            String name2 = entry2.getName();
            String dirs1 = entry1.getContentType();
            String dirs2 = entry2.getContentType();

            // Files are keyed by content type, a space and the name, so a file b.txt of type
            // text/plain compares as "text/plain b.txt" and files group by type; a null type
            // becomes the text "null". Directories are keyed by name plus a slash.
            name1 = entry1.isDirectory() ? name1.concat("/") : dirs1 + ' ' + name1;
            name2 = entry2.isDirectory() ? name2.concat("/") : dirs2 + ' ' + name2;
            return collator.compare(name1, name2);
        }
    }

    public static final class TimestampComparator extends AbstractEntryComparator {

        @Override
        public int compareEntries(FileEntry entry1, FileEntry entry2) {
            if (entry1.isPinned() && !entry2.isPinned()) {
                return -1;
            } else if (!entry1.isPinned() && entry2.isPinned()) {
                return 1;
            }
            return compareLongs(entry1.getTimestamp(), entry2.getTimestamp());
        }
    }

    public static final class DateComparator extends AbstractEntryComparator {
        @Override
        public int compareEntries(@NonNull FileEntry e1, @NonNull FileEntry e2) {
            if (e1.isPinned() && !e2.isPinned()) {
                return -1;
            } else if (!e1.isPinned() && e2.isPinned()) {
                return 1;
            }
            return compareLongs(e1.getCreationTime(), e2.getCreationTime());
        }
    }

    public static final class DurationComparator extends AbstractEntryComparator {
        @Override
        public int compareEntries(@NonNull FileEntry e1, @NonNull FileEntry e2) {
            // Shorter durations sort first.
            return compareLongs(e1.getDuration(), e2.getDuration());
        }
    }

    public static final class RankComparator extends AbstractEntryComparator {
        @Override
        public int compareEntries(@NonNull FileEntry e1, @NonNull FileEntry e2) {
            return compareLongs(e1.getRank(), e2.getRank());
        }
    }

    public static final class LabelComparator extends NameComparator {
        @Override
        public int compareEntries(@NonNull FileEntry e1, @NonNull FileEntry e2) {
            // Labels use the collator inherited from NameComparator; a missing label sorts before
            // any present label, and two missing labels tie.
            String l1 = e1.getLabel();
            String l2 = e2.getLabel();
            if (l1 == null && l2 == null)
                return 0;
            if (l1 == null)
                return -1;
            if (l2 == null)
                return 1;

            return collator.compare(l1, l2);
        }
    }

    public static final class StorageComparator extends AbstractEntryComparator {
        @Override
        public int compareEntries(@NonNull FileEntry a, @NonNull FileEntry b) {
            // Smaller storage sizes sort first; getComparator leaves ascending at its default, so
            // directories come first.
            return compareLongs(a.getStorageSize(), b.getStorageSize());
        }
    }

    /**
     * Secondary sort key by id, used when the delegate comparator reports a tie.
     */
    public static final class IdTieBreakComparator implements Comparator<FileEntry> {
        /**
         * Comparator whose result decides order before the id is consulted.
         */
        public final Comparator<FileEntry> delegate;
        public final boolean dirsFirst;
        public final boolean reversed;

        public IdTieBreakComparator(Comparator<FileEntry> delegate, boolean dirsFirst, boolean reversed) {
            this.delegate = delegate;
            this.dirsFirst = dirsFirst;
            this.reversed = reversed;
        }

        @Override
        public int compare(FileEntry o1, FileEntry o2) {
            if (dirsFirst) {
                int cmp = compareDirsFirst(o1, o2);
                if (cmp != 0)
                    return cmp;
            }
            // Kind and delegate results are returned as they are; only the id comparison below is
            // affected by reversed.
            int cmp = delegate.compare(o1, o2);
            if (cmp != 0)
                return cmp;

            FileId f1 = o1.getFileId();
            FileId f2 = o2.getFileId();
            // If either entry lacks a FileId, cmp stays 0 and the entries tie.
            if (f1 != null && f2 != null)
                cmp = f1.getKey().compareTo(f2.getKey());
            return reversed ? -cmp : cmp;
        }
    }
}
