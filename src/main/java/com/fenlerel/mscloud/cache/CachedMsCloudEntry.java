/*
 * Caches one cloud listing entry as a Room row in cloud_cache_table. The MSCloudListEntry
 * constructor copies the entry's attributes into these columns and into the key, owner and sharing
 * columns inherited from CachedMsCloudEntryPartial. Through MSCloudCredentials, the row reports
 * its user id from account and its account name from the inherited ownerName. toString turns the
 * Uri path and the sharing flags into a short label.
 */
package com.fenlerel.mscloud.cache;

import com.fenlerel.android.BaseApplication;
import app.callbacks.ValueAdapter;

import app.cache.dao.OfflineConverters;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.TypeConverters;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.libfilemng.SharedType;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.mscloud.MSCloudCredentials;
import com.fenlerel.mscloud.MSCloudListEntry;
import app.util.FileUtils2;

@Entity(indices = {@Index(value = {"parentUri"}), @Index(value = {"name"})}, tableName = "cloud_cache_table")
public class CachedMsCloudEntry extends CachedMsCloudEntryPartial implements MSCloudCredentials {
    // User id of the owning account, returned by getUserId.
    @ColumnInfo(name = "account")
    public String account;
    @ColumnInfo(name = "accessOwn")
    public String accessOwn;
    @ColumnInfo(name = "accessParent")
    public String accessParent;
    @ColumnInfo(name = "album")
    public String album;
    @ColumnInfo(name = "artist")
    public String artist;
    @ColumnInfo(name = "cursorProgressTimestamp")
    public long cursorProgressTimestamp;
    @ColumnInfo(name = "canEdit")
    public boolean canEdit;
    @ColumnInfo(name = "created")
    public long created;
    @ColumnInfo(name = "contentType")
    public String contentType;
    @ColumnInfo(name = "deleted")
    public long deleted;
    @ColumnInfo(name = "deviceForm")
    public String deviceForm;
    @ColumnInfo(name = "deviceType")
    public String deviceType;
    @ColumnInfo(name = "description")
    public String description;
    @ColumnInfo(name = "duration")
    public long duration;
    @ColumnInfo(name = "ext")
    public String ext;
    @ColumnInfo(name = "folderCursor")
    public String folderCursor;
    @ColumnInfo(name = "hasThumbnail")
    public boolean hasThumbnail;
    @ColumnInfo(name = "headRevision")
    public String headRevision;
    @ColumnInfo(name = "isDir")
    public boolean isDir;
    @ColumnInfo(name = "isInitialInfoFile")
    public boolean isInitialInfoFile;
    @ColumnInfo(name = "isShared")
    public boolean isShared;
    @ColumnInfo(name = "isShareInherited")
    public boolean isShareInherited;
    @ColumnInfo(name = "modified")
    public long modified;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "numRevisions")
    public int numRevisions;
    @ColumnInfo(name = "originalParent")
    public String originalParent;
    @ColumnInfo(name = "publiclyShared")
    public boolean publiclyShared;
    @ColumnInfo(name = "parentFileId")
    public String parentFileId;
    @ColumnInfo(name = "size")
    public long size;
    @ColumnInfo(name = "title")
    public String title;
    // Room cannot store a Uri itself, so OfflineConverters turns it into a column value and back.
    @ColumnInfo(name = "uri")
    @TypeConverters({OfflineConverters.class})
    public Uri uri;

    // With this empty constructor, Room can create an instance and fill the public fields itself.
    public CachedMsCloudEntry() {
    }

    @Override // com.fenlerel.mscloud.MSCloudCredentials
    public final String getUserId() {
        return this.account;
    }

    // No separate column holds the account name: it reads and writes the inherited ownerName, so
    // the setter below also changes the value stored in that column.
    @Override // com.fenlerel.mscloud.MSCloudCredentials
    public final String getAccountName() {
        return this.ownerName;
    }

    @Override // com.fenlerel.mscloud.MSCloudCredentials
    public final void setAccountName(String str) {
        this.ownerName = str;
    }

    @Override // com.fenlerel.mscloud.cache.CachedMsCloudEntryPartial
    @NonNull
    public final String toString() {
        // Builds a label from the cloud path. For example, with current user "u1" and path
        // "u1/docs", the path becomes "/docs"; a shared directory that is ByMe then reads "/docs/
        // + B".
        String cloudPath = UriOps.getCloudPath(this.uri);
        String session = BaseApplication.getLoginInstance().getCurrentUserId();
        // With no current user id the path stays whole. Matching the id plus "/" stops user "u1"
        // from trimming a path like "u10/x". Only the id's length is cut, so the leading "/"
        // remains.
        if (session != null && cloudPath.startsWith(session.concat("/"))) {
            cloudPath = cloudPath.substring(session.length());
        }
        if (this.isDir) {
            cloudPath = ValueAdapter.concat2(cloudPath, "/");
        }
        if (this.isShared) {
            cloudPath = ValueAdapter.concat2(cloudPath, " +");
        }
        // A sharedRootType other than ByMe or WithMe, including null, adds no suffix.
        SharedType sharedType = this.sharedRootType;
        if (sharedType == SharedType.ByMe) {
            cloudPath = ValueAdapter.concat2(cloudPath, " B");
        } else if (sharedType == SharedType.WithMe) {
            cloudPath = ValueAdapter.concat2(cloudPath, " W");
        }
        return cloudPath;
    }

    // Fills every column from a fresh listing entry, so a row written from it replaces all cached
    // attributes rather than merging with an older row.
    public CachedMsCloudEntry(MSCloudListEntry mSCloudListEntry) {
        this.isDir = mSCloudListEntry.isDirectory();
        this.account = mSCloudListEntry.getUserId();
        this.hasThumbnail = mSCloudListEntry.hasThumbnail();
        this.name = mSCloudListEntry.getFileName();
        this.canEdit = mSCloudListEntry.canEdit();
        this.size = mSCloudListEntry.getSize();
        this.modified = mSCloudListEntry.getTimestamp();
        this.created = mSCloudListEntry.getCreated();
        this.shared = mSCloudListEntry.getShared();
        this.recentTimestamp = mSCloudListEntry.getRecentTimestamp();
        this.recentType = mSCloudListEntry.getRecentType();
        this.description = String.valueOf(mSCloudListEntry.getDescription());
        this.isShared = mSCloudListEntry.isShared();
        this.headRevision = mSCloudListEntry.getHeadRevision();
        this.contentType = mSCloudListEntry.getMimeType();
        // The FileId's key string becomes the primary key.
        this.fileId = mSCloudListEntry.getFileId().getKey();
        this.ext = mSCloudListEntry.getExtension();
        this.uri = mSCloudListEntry.getUri();
        this.deviceForm = mSCloudListEntry.getDeviceForm();
        this.deviceType = mSCloudListEntry.getDeviceType();
        this.ownerName = mSCloudListEntry.getAccountName();
        this.title = mSCloudListEntry.getTitle();
        this.artist = mSCloudListEntry.getArtist();
        this.album = mSCloudListEntry.getAlbum();
        this.duration = mSCloudListEntry.getDuration();
        this.deleted = mSCloudListEntry.getDeleted();
        this.childListTimestamp = mSCloudListEntry.getChildListTimestamp();
        // The original parent is kept as Gson JSON of a FileId, because the column holds a plain
        // string.
        this.originalParent = FileUtils2.gson.toJson(mSCloudListEntry.getOriginalParent(), FileId.class);
        // Read from the entry's field directly; the other values come through accessors.
        this.sharedRootType = mSCloudListEntry.sharedRootType;
        this.isInitialInfoFile = mSCloudListEntry.isInitialInfoFile();
        this.folderCursor = mSCloudListEntry.getFolderCursor();
        this.cursorProgressTimestamp = mSCloudListEntry.getCursorProgressTimestamp();
        // Only the parent FileId's key string is stored.
        this.parentFileId = mSCloudListEntry.getParentFileId().getKey();
    }

    // The int argument is not used, and every field keeps its default value.
    public CachedMsCloudEntry(int i) {
    }
}
