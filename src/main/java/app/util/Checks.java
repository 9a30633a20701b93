/*
 * Builds index-error messages and provides a list view that reads its backing list in two reversed
 * segments split at a pivot. format fills the message templates, and checkPosition and
 * checkElementIndex supply the texts that PivotedList throws. Each PivotedList operation maps view
 * indexes to backing indexes and forwards to the wrapped list, so reads and writes go straight
 * through to it.
 */
package app.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/** Index checks, message formatting and a pivoted list view. */
final public class Checks
{
    /**
     * Returns, rather than throws, the message for an index outside [0, size]: a negative index is
     * reported first, a negative size throws IllegalArgumentException, and anything else is
     * reported as exceeding size, so it is only called after a range test has failed.
     */
    public static String checkPosition(final int index, final int size, final String desc)
    {
        if (index < 0)
            return format("%s (%s) must not be negative", desc, index);

        if (size < 0)
            throw new IllegalArgumentException("negative size: " + size);

        return format("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    /**
     * Accepts indexes in [0, size) and returns them unchanged; index 5 with size 5 throws
     * IndexOutOfBoundsException reading "index (5) must be less than size (5)".
     */
    public static int checkElementIndex(int index, int size)
    {
        if ((index < 0) || (index >= size))
        {
            String desc;

            if (index < 0)
                desc = format("%s (%s) must not be negative", "index", index);
            else if (size < 0)
                throw new IllegalArgumentException("negative size: " + size);
            else
                desc = format("%s (%s) must be less than size (%s)", "index", index, size);

            throw new IndexOutOfBoundsException(desc);
        }

        return index;
    }

    /**
     * Replaces each "%s" in the template with the next argument; arguments left over are
     * appended in square brackets.
     */
    public static String format(final String template, final Object... args)
    {
        // Sixteen characters per argument is only a sizing guess; the builder grows past it if
        // needed.
        int capacity = template.length() + 16 * args.length;
        final StringBuilder builder = new StringBuilder(capacity);
        int templateStart = 0;
        int i = 0;

        // Example: format("%s of %s", 1, 2, 3) fills both placeholders, finds no third, and
        // returns "1 of 2 [3]"; placeholders without an argument stay as literal %s.
        for (; i < args.length; i++)
        {
            final int placeholderStart = template.indexOf("%s", templateStart);

            if (placeholderStart == -1)
                break;

            builder.append(template.substring(templateStart, placeholderStart));
            builder.append(args[i]);
            templateStart = placeholderStart + 2;
        }

        builder.append(template.substring(templateStart));

        if (i < args.length)
        {
            builder.append(" [");
            builder.append(args[i++]);

            while (i < args.length)
            {
                builder.append(", ");
                builder.append(args[i++]);
            }

            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * Given a PivotedList it returns that list's delegate and ignores offset, so wrapping twice
     * gives back the original; any other list is wrapped with offset as the pivot.
     */
    public static <T> List<T> offsetView(final List<T> list, final int offset)
    {
        return (list instanceof PivotedList) ? ((PivotedList<T>) list).delegate : new PivotedList<T>(list, offset);
    }

    /**
     * Reverses the first pivot backing elements and, separately, the remaining ones; all storage
     * stays in delegate and size is always the delegate's size.
     */
    public static final class PivotedList<T> extends AbstractList<T>
    {
        public final List<T> delegate;
        public int pivot;

        public PivotedList(final List<T> reversed, final int pivot)
        {
            this.delegate = reversed;
            this.pivot = pivot;
        }

        /**
         * Used by add and subList; i must be in [0, size]. With size 5 and pivot 2, indexes 0..4
         * map to 2, 1, 5, 4, 3.
         */
        public final int viewIndex(final int i)
        {
            final int s = size();

            if (i < 0 || i > s)
                throw new IndexOutOfBoundsException(checkPosition(i, s, "index"));

            if (i < pivot)
            {
                return pivot - i;
            }
            else
            {
                return s - (i - pivot);
            }
        }

        /**
         * Below the pivot, index i reads pivot-1-i, otherwise (size-1)-(i-pivot); with size 5 and
         * pivot 2, view indexes 0..4 read backing 1, 0, 4, 3, 2, and pivot 0 gives a plain
         * reversal.
         */
        public final int backingIndex(final int i)
        {
            final int s = size();

            checkElementIndex(i, s);

            if (i < pivot)
            {
                return pivot - 1 - i;
            }
            else
            {
                return (s - 1) - (i - pivot);
            }
        }

        @Override
        public final void add(final int i, final T e)
        {
            // With pivot 0, add(0, e) inserts at backing index size, so the element is appended to
            // delegate yet appears first in the view.
            delegate.add(viewIndex(i), e);
        }

        @Override
        public final void clear()
        {
            delegate.clear();
        }

        @Override
        public final T get(final int i)
        {
            return delegate.get(backingIndex(i));
        }

        @Override
        public final Iterator<T> iterator()
        {
            return listIterator();
        }

        @Override
        public final ListIterator<T> listIterator(final int start)
        {
            // Steps through view indexes via get, so each move is mapped by backingIndex; add,
            // remove and set are rejected here even though the list itself supports them.
            return new ListIterator<T>()
            {
                public int position = start;

                @Override
                public final void add(final T e)
                {
                    throw new UnsupportedOperationException();
                }

                @Override
                public final boolean hasNext()
                {
                    return position < delegate.size();
                }

                @Override
                public final boolean hasPrevious()
                {
                    return position > 0;
                }

                @Override
                public final T next()
                {
                    if (!hasNext())
                    {
                        throw new NoSuchElementException();
                    }

                    return get(position++);
                }

                @Override
                public final int nextIndex()
                {
                    return position;
                }

                @Override
                public final T previous()
                {
                    if (!hasPrevious())
                    {
                        throw new NoSuchElementException();
                    }

                    return get(--position);
                }

                @Override
                public final int previousIndex()
                {
                    return position - 1;
                }

                @Override
                public final void remove()
                {
                    throw new UnsupportedOperationException();
                }

                @Override
                public final void set(final T e)
                {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public final T remove(final int i)
        {
            return delegate.remove(backingIndex(i));
        }

        @Override
        public final T set(final int i, final T e)
        {
            return delegate.set(backingIndex(i), e);
        }

        @Override
        public final List<T> subList(final int f, final int t)
        {
            final int size = size();

            // Start is checked before end, and both before their order, so the message names the
            // first bound that fails.
            if (f < 0 || t < f || t > size)
            {
                throw new IndexOutOfBoundsException(
                        (f < 0 || f > size)
                                ? checkPosition(f, size, "start index")
                                : (t < 0 || t > size)
                                        ? checkPosition(t, size, "end index")
                                        : format("end index (%s) must not be less than start index (%s)", Integer
                                                .valueOf(t), Integer
                                                .valueOf(f)));
            }

            // View range [f, t) is one contiguous backing range from viewIndex(t) to viewIndex(f),
            // wrapped reversed with pivot 0; with pivot 0 and size 5, subList(1, 3) takes
            // delegate.subList(2, 4) and reads backing 3, then 2.
            return offsetView(delegate.subList(viewIndex(t), viewIndex(f)), 0);
        }

        @Override
        public final int size()
        {
            return delegate.size();
        }

        @Override
        public final void removeRange(final int f, final int t)
        {
            // Clearing the sublist removes the matching backing range from delegate.
            subList(f, t).clear();
        }
    }
}
