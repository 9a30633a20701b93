package com.fenlerel.libfilemng.entry;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import app.browser.vault.EntryViewHolder;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Fixed directory entry that is not a file: it never opens a stream, reports timestamp 0, is
 * never shared, and its name doubles as its path.
 */
public class SpecialEntry extends BaseEntry {
    private String analyticsAction;
    private CharSequence description;
    public String name;
    private Drawable icon;
    public Uri uri;
    /**
     * Read only by isSideBarHeader; nothing sets it back to true once it has been cleared.
     */
    private boolean makeIconWhite = true;

    /**
     * The original color of the title textView
     */
    private int originalTitleTextViewColor;

    /**
     * No super call is written, so the base class's no-argument constructor picks the layout.
     */
    public SpecialEntry(String name, int iconId, Uri uri, CharSequence description) {
        this.name = name;
        setIconResId(iconId);
        // setIconResId keeps the resource id; the drawable is cleared so getIconDrawable returns null
        // for entries built from an id.
        icon = null;
        // A null uri becomes Uri.EMPTY, so getUri never returns null.
        this.uri = (uri == null) ? Uri.EMPTY : uri;
        this.description = description;
    }

    @Override
    public void onBindExtras(EntryViewHolder h) {
        TextView tv = h.getLabel();

        if (tv != null) {
            String link = getUri().toString();
            // Only an exact text match counts; any other uri leaves the label color as bound.
            if ("go_premium://".equals(link)) {
                tv.setTextColor(originalTitleTextViewColor);
            }
        }
    }

    @Override
    public void bindViewHolder(EntryViewHolder h) {
        super.bindViewHolder(h);
        TextView tv = h.getLabel();

        if (tv != null) {
            String link = getUri().toString();
            if ("go_premium://".equals(link)) {
                // The color is saved before it is overwritten so that onBindExtras has something
                // to restore.
                originalTitleTextViewColor = tv.getCurrentTextColor();
                tv.setTextColor(h.itemView.getContext().getResources().getColor(R.color.ms_primaryColor));
            }
        }
    }

    /**
     * The layout is fixed to icon_two_list_item, no icon resource id is set, and the description
     * stays null.
     */
    public SpecialEntry(String name, Drawable icon, Uri uri) {
        super(R.layout.icon_two_list_item);

        this.name = name;
        this.icon = icon;
        this.uri = (uri == null) ? Uri.EMPTY : uri;
        description = null;
    }

    public SpecialEntry(String name, int iconId, Uri uri, CharSequence description, int layoutID) {
        this(name, iconId, uri, description, layoutID, false);
    }

    public SpecialEntry(String name, int iconId, Uri uri, CharSequence description, int layoutID,
                        boolean newEntry) {
        super(layoutID);

        this.name = name;
        setIconResId(iconId);
        icon = null;
        this.uri = (uri == null) ? Uri.EMPTY : uri;
        this.description = description;
        setSelected(false);
        boolean isGoPremiumUri = (uri != null) &&
                ("go_premium://".equals(uri.toString()) ||
                        "go_premium".equals(uri.getScheme()) ||
                        "mscloud".equals(uri.getAuthority()));

        // A matching uri that UriOps also reports as a backups uri keeps makeIconWhite true.
        if (isGoPremiumUri && !UriOps.isBackupsUri(uri))
            makeIconWhite = false;
    }

    public final void disableWhiteIcon() {
        makeIconWhite = false;
    }

    @Override
    public final boolean isDirectory() {
        return true;
    }

    /**
     * Deleting does nothing, which matches isDeletable returning false.
     */
    @Override
    public final void performDelete() {
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final String getFileName() {
        return name;
    }

    @Override
    public final CharSequence getDescription() {
        return description;
    }

    @Override
    public final boolean isDeletable() {
        return false;
    }

    @Override
    public final boolean isVersioned() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public final Drawable getIconDrawable() {
        return icon;
    }

    /**
     * Returns null rather than throwing, so callers must check the result before reading from it.
     */
    @Override
    public final InputStream openRawInputStream() throws FileNotFoundException {
        return null;
    }

    @Override
    public final boolean isCloud() {
        return false;
    }

    @Override
    public boolean isShareable() {
        return false;
    }

    @Override
    public boolean isSideBarHeader() {
        return makeIconWhite;
    }
}
