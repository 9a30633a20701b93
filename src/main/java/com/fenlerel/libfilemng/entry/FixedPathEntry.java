/*
 * Describes a fixed sidebar header entry pointing at a given Uri, with a name, icon resource and
 * description supplied at construction.
 */
package com.fenlerel.libfilemng.entry;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Fixed sidebar header entry: a directory, not shareable, with no content stream and a timestamp of
 * 0.
 */
public class FixedPathEntry extends BaseEntry {
    private final Uri uri;
    private final String _name;
    private final CharSequence _description;

    private String analyticsAction;

    private Drawable _iconDrawable;

    /**
     * path becomes the displayed file name and counts the description text.
     */
    public FixedPathEntry(Uri dbUri, String path, int icon, CharSequence counts, int viewType) {
        super(viewType);
        // An empty clearBackStack query parameter is appended to every Uri given, so getUri never
        // returns dbUri itself.
        this.uri = dbUri.buildUpon()
                        .appendQueryParameter("clearBackStack", "")
                        .build();
        _name = path;
        setIconResId(icon);
        _description = counts;
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

    @Override
    public final boolean isDirectory() {
        return true;
    }

    @Override
    public final boolean isShareable() {
        return false;
    }

    @Override
    public final boolean isDeletable() {
        return false;
    }

    @Override
    public final String getFileName() {
        return _name;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    /**
     * Does nothing, in line with isDeletable returning false.
     */
    @Override
    public final void performDelete() {
    }

    @Override
    @Nullable
    public final Drawable getIconDrawable() {
        return _iconDrawable;
    }

    @Override
    public final CharSequence getDescription() {
        return _description;
    }

    @Override
    public final long getTimestamp() {
        return 0;
    }

    @Override
    public final InputStream openRawInputStream() throws FileNotFoundException {
        return null;
    }

    @Override
    public final boolean isSideBarHeader() {
        return true;
    }

    @Override
    public final boolean isCloud() {
        return false;
    }
}
