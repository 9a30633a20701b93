/*
 * Accepts exactly a caller-chosen set of extensions through the base accepts, with no mime
 * matching. Because it carries state, it writes its own parcel, declares its own CREATOR and
 * compares by its extension set.
 */
package com.fenlerel.libfilemng.filters;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CustomFilesFilter extends FileExtFilter
{
    @NonNull
    private final Set<String> exts;

    public static final Parcelable.Creator<CustomFilesFilter> CREATOR = new Parcelable.Creator<CustomFilesFilter>()
    {
        @NonNull
        @Override
        public CustomFilesFilter createFromParcel(@NonNull Parcel source)
        {
            // Reads the count first and then the strings, in writeToParcel's order; this parcel
            // holds no class name, so it is read with this CREATOR and not FileExtFilter.CREATOR.
            String[] arr = new String[source.readInt()];
            source.readStringArray(arr);
            return new CustomFilesFilter(arr);
        }

        @NonNull
        @Override
        public CustomFilesFilter[] newArray(int size)
        {
            return new CustomFilesFilter[size];
        }
    };

    public CustomFilesFilter(String... exts)
    {
        // Duplicates collapse: ("pdf", "pdf", "txt") gives a set of two.
        this.exts = new HashSet<String>(Arrays.asList(exts));
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof CustomFilesFilter))
            return false;
        CustomFilesFilter other = (CustomFilesFilter)obj;
        return exts.equals(other.exts);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // The size goes ahead of the array so createFromParcel can allocate the array before
        // reading into it.
        dest.writeInt(exts.size());
        dest.writeStringArray(exts.toArray(new String[exts.size()]));
    }

    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        return exts;
    }
}
