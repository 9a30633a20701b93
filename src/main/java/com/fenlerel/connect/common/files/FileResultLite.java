/*
 * A smaller file record than FileResult. It extends FileId directly rather than FileInfo, and
 * carries a content type, dates, size, checksums, a directory flag, a description and a head
 * revision. It has no sharing, access or user data. Like FileInfo, it answers isDir from a stored
 * flag instead of from the name.
 */
package com.fenlerel.connect.common.files;

import java.util.Date;

public class FileResultLite extends FileId {

    private static final long serialVersionUID = -4947351963110291412L;

    public FileResultLite() {
    }

    /**
     * Unlike FileInfo's one-argument constructor, this sets no content type, so it stays null. The
     * account gets the test domain and the key gets a random UUID.
     */
    public FileResultLite(String account) {
        super(account);
    }

    private String contentType;
    private Date created;
    private Date modified;
    private Date writeOpTimestamp;
    private long size;
    private String md5;
    private String hash;
    /**
     * Defaults to false and overrides the parent's name test, so a lite record ending in a slash
     * is not a directory until setDir(true) is called.
     */
    private boolean isDir;
    private String description;
    private String headRevision;

    /**
     * Returns this class's own serial id, not the id declared in FileId.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getHash() {
        return hash;
    }

    public String getHeadRevision() {
        return headRevision;
    }

    public String getMd5() {
        return md5;
    }

    public Date getModified() {
        return modified;
    }

    public long getSize() {
        return size;
    }

    public Date getWriteOpTimestamp() {
        return writeOpTimestamp;
    }

    @Override
    public boolean isDir() {
        return isDir;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHeadRevision(String headRevision) {
        this.headRevision = headRevision;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWriteOpTimestamp(Date writeOpTimestamp) {
        this.writeOpTimestamp = writeOpTimestamp;
    }

}
