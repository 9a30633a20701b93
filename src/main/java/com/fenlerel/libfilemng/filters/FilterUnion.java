/*
 * Combines several filters so that a file passes when any of them would let it through. Allowed
 * extensions and mimes are plain unions, while a ban survives only if no wrapped filter allows or
 * accepts the banned value. All four sets are computed on first call and cached in fields, so
 * later changes to the wrapped filters or the list are not seen. The union parcels its list of
 * filters, each of which is read back by FileExtFilter.CREATOR.
 */
package com.fenlerel.libfilemng.filters;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates a union of filters
 * See also {@link #getAllowedExts()} and {@link #getAllowedMimes()} for more details
 */
public class FilterUnion extends FileExtFilter
{
    @NonNull
    private final List<FileExtFilter> filters;
    /**
     * Null until the matching getter first runs.
     */
    private Set<String> allowedExts;
    private Set<String> allowedMimes;
    private Set<String> bannedMimes;
    private Set<String> bannedExts;

    static
    {
        new FilterUnion(
                new DocumentsFilter(),
                new OfficeBrowserFilesFilter(),
                new UBReaderFilesFilter(),
                new ImageViewerFilesFilter(),
                new MusicPlayerFilesFilter(),
                new VideoPlayerFilesFilter(),
                new AquaMailFilesFilter());

        new FilterUnion(
                new DocumentsFilter(),
                new OfficeBrowserFilesFilter());
    }

    public FilterUnion(@NonNull FileExtFilter... filters)
    {
        this(Arrays.asList(filters));
    }

    public FilterUnion(@NonNull List<FileExtFilter> filters)
    {
        // Stored as given, without copying; the varargs constructor passes a fixed-size
        // Arrays.asList view.
        this.filters = filters;
    }

    public static final Parcelable.Creator<FilterUnion> CREATOR =
            new Parcelable.Creator<FilterUnion>()
            {
                @Override
                public FilterUnion createFromParcel(@NonNull Parcel source)
                {
                    List<FileExtFilter> filters = new ArrayList<>();
                    // Each element is rebuilt by FileExtFilter.CREATOR, which reads a class name
                    // and calls the no-argument constructor, so wrapped filters are expected to
                    // use the base class-name-only parcel format.
                    source.readTypedList(filters, FileExtFilter.CREATOR);
                    return new FilterUnion(filters);
                }

                @Override
                public FilterUnion[] newArray(int size)
                {
                    return new FilterUnion[size];
                }
            };

    /**
     * Returns the union of allowed extensions of all wrapped filters.
     */
    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        if (allowedExts != null)
            return allowedExts;

        Set<String> exts = new HashSet<>();

        for (FileExtFilter filter : filters)
            exts.addAll(filter.getAllowedExts());

        // unionOf here only wraps the collected set as unmodifiable.
        allowedExts = FileExtFilter.unionOf(exts);
        return allowedExts;
    }

    /**
     * Returns the union of allowed mimes of all wrapped filters.
     */
    @NonNull
    @Override
    public final Set<String> getAllowedMimes()
    {
        if (allowedMimes != null)
            return allowedMimes;

        Set<String> mimes = new HashSet<>();

        for (FileExtFilter filter : filters)
            mimes.addAll(filter.getAllowedMimes());

        allowedMimes = FileExtFilter.unionOf(mimes);
        return allowedMimes;
    }

    /**
     * Returns the banned mimes of the wrapped filters that no wrapped filter allows.
     */
    @NonNull
    @Override
    public final Set<String> getBannedMimes()
    {
        if (bannedMimes != null)
            return bannedMimes;

        Set<String> mimes = new HashSet<>();

        for (FileExtFilter filter : filters)
        {
            for (String bannedMime : filter.getBannedMimes())
            {
                boolean isBanned = false; // set once some filter allows bannedMime

                for (FileExtFilter otherFilter : filters)
                {
                    if (!matchesAnyPattern(bannedMime, otherFilter.getBannedMimes()) &&
                            matchesAnyPattern(bannedMime, otherFilter.getAllowedMimes()))
                    {
                        isBanned = true;
                        break;
                    }
                }

                if (!isBanned)
                    mimes.add(bannedMime);
            }
        }

        bannedMimes = FileExtFilter.unionOf(mimes);
        return bannedMimes;
    }

    /**
     * Returns the banned extensions of the wrapped filters that no wrapped filter accepts.
     */
    @NonNull
    @Override
    public final Set<String> getBannedExts()
    {
        if (bannedExts != null)
            return bannedExts;

        Set<String> exts = new HashSet<>();

        for (FileExtFilter filter : filters)
        {
            for (String bannedExt : filter.getBannedExts())
            {
                boolean isBanned = false; // set once some filter accepts bannedExt

                for (FileExtFilter otherFilter : filters)
                {
                    // accepts applies the other filter's own bans as well, so a filter never lifts
                    // its own ban; if another wrapped filter accepts "m3u8", the ban
                    // DocumentsFilter puts on it is dropped from the union.
                    if (otherFilter.accepts(bannedExt))
                    {
                        isBanned = true;
                        break;
                    }
                }

                if (!isBanned)
                    exts.add(bannedExt);
            }
        }

        bannedExts = FileExtFilter.unionOf(exts);
        return bannedExts;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Parcel.writeTypedList writes the count, then for each filter a presence marker followed
        // by that filter's own writeToParcel output.
        dest.writeTypedList(filters);
    }

    @Override
    public final int getEmptyMessage()
    {
        // The first wrapped filter's message stands for the whole union; with an empty list,
        // get(0) throws.
        return this.filters.get(0).getEmptyMessage();
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof FilterUnion))
            return false;

        FilterUnion other = (FilterUnion) o;

        // equal when both hold the same filters, in any order

        if (this.filters.size() != other.filters.size())
            return false;

        // The sizes were already compared, so each of this union's filters must also be found in
        // the other's list by its equals.
        for (FileExtFilter filter : this.filters)
            if (!other.filters.contains(filter))
                return false;

        return true;
    }
}
