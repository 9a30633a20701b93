package pelvivik;

import android.net.Uri;

/**
 * The PelviVik key.
 */
public final class PelviVikKey implements Comparable
{
    /** the archive uri */
    public final Uri uri;

    /** the archive last modified date */
    public final long lastModified;

    /** the archive entry name */
    public final String entryName;

    /**
     * Constructor.
     */
    public PelviVikKey(Uri uri, long lastModified, String entryName)
    {
        this.uri = uri;
        this.lastModified = lastModified;
        this.entryName = entryName;
    }

    /**
     * Implementation of the interface method.
     */
    @Override
    public final int compareTo(Object o)
    {
        PelviVikKey that = (PelviVikKey) o;
        // Any key is ordered after null.
        if (that == null)
            return 1;

        // The entry name never takes part, so the ordering matches equals.
        int ret = this.uri.compareTo(that.uri);
        if (ret != 0)
            return ret;

        return Long.signum(this.lastModified - that.lastModified);
    }

    /**
     * Keys are equal when archive uri and last modified date match.
     */
    @Override
    public final boolean equals(Object o)
    {
        // The entry name is ignored, so keys for different entries of one archive version are
        // equal.
        if (!(o instanceof PelviVikKey))
            return false;
        PelviVikKey that = (PelviVikKey) o;
        if (!this.uri.equals(that.uri))
            return false;
        if (this.lastModified != that.lastModified)
            return false;

        return true;
    }

    @Override
    public final int hashCode()
    {
        // Built from the same fields as equals, so equal keys always hash alike.
        return uri.hashCode() + Long.valueOf(this.lastModified).hashCode();
    }

    @Override
    public final String toString()
    {
        return PelviVikKey.class.getName() +
            "(" + uri + ", " + lastModified + ", " + entryName + ")";
    }
}
