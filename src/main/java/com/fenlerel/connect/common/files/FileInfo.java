/*
 * Extends the file id with a content type, timestamps, size, checksums, a directory flag, and
 * sharing and access fields. It replaces the inherited directory test with a stored flag, so
 * directory status comes from setDir instead of from the name. The only logic beyond the accessors
 * is a static helper that turns the write-operation time into milliseconds.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.ShareAccess;

import java.util.Date;

public class FileInfo extends FileId {

    private static final long serialVersionUID = -1026777296098643679L;

    public FileInfo() {
    }

    /**
     * Takes the test-domain account and random key from the one-argument id constructor, then sets
     * a fixed jpg content type.
     */
    public FileInfo(String account) {
        super(account);
        this.contentType = "image/jpg";
    }

    private String contentType;
    private Date created;
    private Date modified;
    private Date writeOpTimestamp;
    /**
     * A primitive, so it reads 0 until it is set.
     */
    private long size;
    private String md5;
    private String hash;
    /**
     * Independent of the parent's name-based rule. It defaults to false, so even a name ending in
     * a slash is not treated as a directory until setDir(true) is called.
     */
    private boolean isDir;
    private boolean publiclyShared;
    private ShareAccess publicAccess;
    private String accessOwn;
    private String accessParent;

    public String getAccessOwn() {
        return accessOwn;
    }

    public String getAccessParent() {
        return accessParent;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getCreated() {
        return created;
    }

    public String getHash() {
        return hash;
    }

    public String getMd5() {
        return md5;
    }

    public Date getModified() {
        return modified;
    }

    public ShareAccess getPublicAccess() {
        return publicAccess;
    }

    public long getSize() {
        return size;
    }

    public Date getWriteOpTimestamp() {
        return writeOpTimestamp;
    }

    /**
     * Returns -1 when no write time is set, so the result is always a number. Passing a null entry
     * throws a NullPointerException.
     */
    public static Long getWriteOpTimestampMillis(FileInfo e) {
        return e.getWriteOpTimestamp() != null ? e.getWriteOpTimestamp().getTime() : -1L;
    }

    /**
     * Overrides the name-based test of FileId, so a root built as a FileInfo counts as a directory
     * only if the flag is set. FileResult.root sets it.
     */
    @Override
    public boolean isDir() {
        return isDir;
    }

    public boolean isPubliclyShared() {
        return publiclyShared;
    }

    public void setAccessOwn(String accessOwn) {
        this.accessOwn = accessOwn;
    }

    public void setAccessParent(String accessParent) {
        this.accessParent = accessParent;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setPublicAccess(ShareAccess publicAccess) {
        this.publicAccess = publicAccess;
    }

    public void setPubliclyShared(boolean publiclyShared) {
        this.publiclyShared = publiclyShared;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWriteOpTimestamp(Date writeOpTimestamp) {
        this.writeOpTimestamp = writeOpTimestamp;
    }

}
