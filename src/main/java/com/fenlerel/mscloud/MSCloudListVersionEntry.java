/*
 * Presents one revision of a cloud file as a browser list entry. The constructor keeps the
 * revision's metadata and a one-based revision number, then passes the revision to applyRevision;
 * the display methods read both values later. Head and non-head entries differ in title, device id
 * and editability, while getDescription joins date, size and, when known, the device name.
 */
package com.fenlerel.mscloud;

import android.text.TextUtils;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.connect.common.files.RevisionMetadata;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.MdVersionsListEntry;

import app.browser.vault.EntryViewHolder;
import app.util.FileUtils2;
import cloud.zallario.MSCloudClickListener;

/**
 * One revision of a cloud file. An entry counts as the head revision when its real path equals its
 * label, and isRemoteEditable, getFileName and getDeviceId all use that same test.
 */
public class MSCloudListVersionEntry extends MSCloudListEntry {
    /**
     * Read by getDescription for the device that produced this revision; the field is public and
     * not final, so code outside the class can replace it.
     */
    public RevisionMetadata _metaData;
    private int _revisionNumber;

    public MSCloudListVersionEntry(FileInfo fi, Revision rev) {
        super(fi);
        _metaData = rev.getMetadata();

        // Revision index is zero-based; a missing index counts as 0
        int i = rev.getIdx() != null?rev.getIdx():0;
        // Converts to a one-based number for display: index 0 or a null index becomes 1, and index
        // 4 becomes 5.
        ++i;
        _revisionNumber = i;

        applyRevision(rev);
    }

    @Override
    public final boolean isLoaded() {
        // Version entries always report themselves as not loaded.
        return false;
    }

    @Override
    public final Boolean isRemoteEditable() {
        // Uses the same head test as getFileName and getDeviceId, so a change here must be made in
        // all three.
        String realPath = getHeadRevision();
        return realPath != null && !realPath.isEmpty() && realPath.equals(getLabel(true));
    }

    @Override
    public String getFileName() {
        String realPath = getHeadRevision();
        // A non-head revision gets the numbered title, with _revisionNumber as its format
        // argument; a revision with index 2 shows as 3.
        if (realPath == null || realPath.isEmpty() || !realPath.equals(getLabel(true)))
            return BaseApplication.get().getString(com.fenlerel.soldatra.R.string.versions_dialog_item_title, _revisionNumber);
        return BaseApplication.get().getString(com.fenlerel.soldatra.R.string.versions_dialog_head_item_new_title_v2);
    }

    @Override
    public void bindViewHolder(EntryViewHolder holder)
    {
        super.bindViewHolder(holder);
        if(holder.getMenuIcon() != null)
        {
            holder.getMenuIcon().setVisibility(View.VISIBLE);
            holder.getMenuIcon().setOnClickListener(
                    new MSCloudClickListener(holder));
        }
    }
    @Override
    public CharSequence getDescription() {
        long ts = this.getTimestamp();
        long len = this.getSize();
        // getDevice() is dereferenced without a check, so the metadata must carry a device object.
        // Only its friendly name may be null, and that drops the third part, giving "date - size"
        // instead of "date - size - device".
        String device = this._metaData.getDevice().getUserFriendlyName();
        String formattedDate = BaseEntry.formatDate("MMM d, H:mm", ts);
        String strSize = FileUtils2.formatFileSizeShort(len);
        return device != null?String.format("%s - %s - %s", new Object[]{formattedDate, strSize, device}):String.format("%s - %s", new Object[]{formattedDate, strSize});
    }

    @Override
    public final String getDeviceId() {
        String realPath = getHeadRevision();
        // This calls super.getFileName() and not this class's override, which returns a localized
        // title. A non-head entry with revision number 2 and a file named notes.txt yields
        // v2-notes.txt.
        return !TextUtils.isEmpty(realPath) && realPath.equals(getLabel(true)) ?
                super.getFileName() : new StringBuilder("v").append(this._revisionNumber).append("-").append(super.getFileName()).toString();
    }

    @Override
    public final String getMimeTypeName() {
        String res = super.getMimeTypeName();
        // When the parent gives no mime type name, the extension of the file name is used in its
        // place.
        return TextUtils.isEmpty(res) ?
                FileUtils2.getExtension(this.getFileInfo().getName()) : res;
    }

    public boolean hasKnownSize() {
        return this instanceof MdVersionsListEntry;
    }

    static {
        UNSET_VALUE = 0;
    }


    public static final int UNSET_VALUE;
    @Override
    public final int getCount(){
        // Returns the one-based revision number set in the constructor, not a count of revisions.
        return _revisionNumber;
    }
}
