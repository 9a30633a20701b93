/*
 * Shows one local audio file as a list entry with the music layout. The file name is split into a
 * base name and an extension, and addRevision can swap the base name for "artist - title"
 * metadata. While selection is not active, binding shows the extension in upper case and the
 * formatted duration. Summary, last-modified and mime overrides return the artist, the duration
 * and the extension.
 */
package com.fenlerel.fc_common.library;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.browser.vault.EntryViewHolder;
import app.entries.PurchaseUtils;
import app.util.FileUtils2;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

import java.io.File;

public class LibraryLocalMusicEntry extends FileListEntry {
    private String title = null;
    private String artist = null;
    private long duration = 0L;
    private String ext;
    private String nameNoExt;

    /**
     * For a name like "song.mp3", nameNoExt becomes "song" and ext becomes "mp3" once its leading
     * dot is removed. A name with no extension leaves ext empty and the whole name as nameNoExt.
     */
    public LibraryLocalMusicEntry(File file) {
        super(file);
        setViewType(R.layout.music_category_entry_layout);
        String name = super.getDisplayName();
        ext = FileUtils2.getDotExtension(name);
        nameNoExt = name.substring(0, name.length() - ext.length());
        if (!ext.isEmpty())
            ext = ext.substring(1);
    }

    @NonNull
    public final FileEntry getOriginalEntry(int mode) {
        BaseEntry baseEntry = new FileListEntry(_file);
        baseEntry.initIcon();
        return baseEntry;
    }

    @Override
    public final void addRevision(String artist, String title, long duration) {
        this.artist = artist;
        this.title = title;
        this.duration = duration;

        if (!TextUtils.isEmpty(title) && !title.equals("<unknown>")) {
            if (!TextUtils.isEmpty(artist) && !artist.equals("<unknown>"))
                nameNoExt = artist + " - " + title;
            else
                nameNoExt = title;
        }
    }

    @Override
    public final void bindViewHolder(final EntryViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);

        if (viewHolder.adapter.selectionActive)
            return;

        ViewUtils.hideGone(viewHolder.getSizeDivider());

        if (viewHolder.getFileSize() != null) {
            if (!TextUtils.isEmpty(ext))
                viewHolder.getFileSize().setText(ext.toUpperCase());
        }

        if (viewHolder.getMusicDivider() != null) {
            viewHolder.getLocationImageView().setImageResource(R.drawable.ic_duration);
            viewHolder.getMusicDivider().setVisibility(View.VISIBLE);
            viewHolder.getLocationImageView().setVisibility(View.VISIBLE);
        }

        if (viewHolder.getDescription() != null) {
            String time = PurchaseUtils.formatDuration(duration);
            viewHolder.getDescription().setText(time);
            viewHolder.getDescription().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final String getSummary() {
        return artist;
    }

    @Override
    public final long getLastModified() {
        return duration;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getDisplayName() {
        return nameNoExt;
    }

    @Override
    public final String getMimeTypeName() {
        return ext;
    }
}
