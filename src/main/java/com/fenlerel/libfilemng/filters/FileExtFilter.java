/*
 * Base for file filters that decide by extension and by the mime type derived from it. accepts
 * checks banned extensions, banned mimes, allowed extensions and allowed mime patterns in that
 * order, so subclasses only override the four set getters; toFileFilter turns the same sets into a
 * cached FileFilter. Stateless subclasses parcel only their class name and are rebuilt by the
 * shared CREATOR through their no-argument constructor, and equals relies on this to compare them
 * by class.
 */
package com.fenlerel.libfilemng.filters;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.soldatra.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.MimeTypes;

public abstract class FileExtFilter implements Parcelable, Serializable
{
    /**
     * Built once by toFileFilter and not rebuilt afterwards; transient, so Java serialization
     * leaves it out.
     */
    public transient FileFilter cachedFileFilter;
    /**
     * Maps a filter class to whether its public CREATOR field is the one declared here, so that
     * equals reflects on each class only once.
     */
    public static final ConcurrentHashMap creatorDeclaredCache = new ConcurrentHashMap();

    public static final Parcelable.Creator<FileExtFilter> CREATOR =
            new Parcelable.Creator<FileExtFilter>()
            {
                @Override
                public FileExtFilter createFromParcel(@NonNull Parcel source)
                {
                    // The first string is the class name written by writeToParcel; any failure to
                    // load or instantiate that class, such as a missing no-argument constructor,
                    // yields null.
                    String clazz = source.readString();
                    FileExtFilter ret = null;
                    try
                    {
                        ret = (FileExtFilter)Class.forName(clazz).newInstance();
                    }
                    catch (Exception ignored)
                    {
                    }
                    return ret;
                }

                @Override
                public FileExtFilter[] newArray(int size)
                {
                    return new FileExtFilter[size];
                }
            };

    public boolean accepts(String ext)
    {
        if (ext == null)
            return false;

        // Bans win over allowances: for MusicPlayerTryToPlayFilter, "m3u" is rejected here even if
        // its mime type falls under audio/.
        if (getBannedExts().contains(ext))
            return false;

        // The mime type is looked up once and serves both the banned and the allowed pattern
        // checks.
        String mime = MimeTypes.getMimeTypeOrDefault(ext);
        if (matchesAnyPattern(mime, getBannedMimes()))
            return false;

        if (getAllowedExts().contains(ext))
            return true;

        if (matchesAnyPattern(mime, getAllowedMimes()))
            return true;

        return false;
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... items)
    {
        // Duplicates collapse and the result is unmodifiable.
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(items)));
    }

    @SafeVarargs
    public static <T> Set<T> unionOf(@NonNull Collection<? extends T>... collections)
    {
        Set<T> ret = new HashSet<>();

        for (Collection<? extends T> collection : collections)
        {
            // Null collections are skipped, so unionOf(a, null) holds just a's elements.
            if (collection != null)
            {
                ret.addAll(collection);
            }
        }

        return Collections.unmodifiableSet(ret);
    }

    @NonNull
    public Set<String> getAllowedExts()
    {
        return Collections.emptySet();
    }

    @NonNull
    public Set<String> getAllowedMimes()
    {
        return Collections.emptySet();
    }

    @NonNull
    public Set<String> getBannedExts()
    {
        return Collections.emptySet();
    }

    @NonNull
    public Set<String> getBannedMimes()
    {
        return Collections.emptySet();
    }

    public static boolean matchesAnyPattern(@NonNull String mimeType, @NonNull Set<String> patterns)
    {
        // An exact entry matches first; the loop below handles wildcard patterns, so a plain
        // pattern matches only through this check.
        if (patterns.contains(mimeType))
        {
            return true;
        }

        for (String pattern : patterns)
        {
            if ("*/*".equals(pattern))
            {
                return true;
            }

            if (!pattern.endsWith("/*"))
            {
                continue;
            }

            String prefix = pattern.substring(0, pattern.length()-1);
            if (mimeType.startsWith(prefix))
            {
                return true;
            }
        }

        return false;
    }

    private Set<String> mimePrefixes;
    private boolean mimePrefixesInit;

    @Nullable
    public final Set<String> getMimePrefixes()
    {
        // mimePrefixesInit is used as a flag that the field has been initialized
        // this is used because mimePrefixes can be either null or empty
        if (mimePrefixesInit)
            return mimePrefixes;

        mimePrefixesInit = true;

        if (getAllowedMimes().isEmpty())
            // don't create the set
            return null;

        Set<String> ret = new HashSet<>();

        for (String mimePattern : getAllowedMimes())
        {
            // Only patterns banned exactly are skipped; a ban that merely overlaps a pattern does
            // not remove it here.
            if (getBannedMimes().contains(mimePattern))
                continue;

            if (mimePattern.equals("*/*"))
                return mimePrefixes = setOf(""); // the empty prefix matches every mime type

            if (mimePattern.endsWith("/*"))
                mimePattern = mimePattern.substring(0, mimePattern.length() - 1);

            ret.add(mimePattern);
        }

        mimePrefixes = Collections.unmodifiableSet(ret);
        return mimePrefixes;
    }

    public final FileFilter toFileFilter()
    {
        if (this.cachedFileFilter != null)
            return this.cachedFileFilter;

        // The FileFilter receives the mime prefixes, the allowed extensions as a list and the
        // banned extensions; banned mimes reach it only through getMimePrefixes.
        FileFilter ret = new FileFilter();
        ret.setMimePrefixes(getMimePrefixes());
        ret.setSuffixes(new ArrayList<>(getAllowedExts()));
        ret.setBannedExtensions(getBannedExts());
        cachedFileFilter = ret;
        return ret;
    }

    public static boolean areEqual(@Nullable FileExtFilter f1, @Nullable FileExtFilter f2)
    {
        if (f1 == null)
            return f2 == null;
        else
            return f1.equals(f2);
    }

    public int getEmptyMessage()
    {
        return R.string.no_matches;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes only the class name; a subclass with its own fields must override this and
        // declare a matching CREATOR.
        dest.writeString(getClass().getName());
    }

    @Override
    public boolean equals(Object o)
    {
        // this assumes that all instances of FileExtFilter have the same CREATOR field initialization
        // that works as far as all subclasses write only the class name to the parcel
        if (!(o instanceof FileExtFilter))
            return false;

        // getField finds the public CREATOR whether declared or inherited; if it was declared by
        // FileExtFilter, the subclass has no parcel format of its own and class equality is
        // enough.
        Boolean creatorDeclared = (Boolean) creatorDeclaredCache.get(this.getClass());
        if (creatorDeclared == null)
        {
            Field field = null;
            try
            {
                field = getClass().getField("CREATOR");
            }
            catch (NoSuchFieldException e)
            {
                Debug.assertCause(e);
            }

            creatorDeclared = field.getDeclaringClass() == FileExtFilter.class;
            creatorDeclaredCache.put(this.getClass(), creatorDeclared);
        }

        // When Debug.checkAssertWith returns false, which is the case for a subclass with its own
        // CREATOR, equality falls back to identity.
        if (!Debug.checkAssertWith(creatorDeclared,
                "this: " + this.getClass().getName() + " o: " + o.getClass().getName()))
        {
            return this == o;
        }

        return this.getClass().equals(o.getClass());
    }
}
