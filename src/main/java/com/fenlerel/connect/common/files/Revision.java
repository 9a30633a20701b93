/*
 * Describes one stored revision of a file: id, creation and modification times, creator, byte
 * size, hash and md5, content type, thumbnail flag, an index, and account and device metadata. It
 * is a mutable bean with a no-arg constructor, a full constructor and a placeholder constructor.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.util.SizeUnit;

import java.util.Date;
import java.util.UUID;

public class Revision {

    private String id;
    private Date created;
    private String creator;
    private long size;

    private String hash;
    private String md5;
    private String contentType;
    private boolean hasThumb;
    /**
     * Boxed so the index can be absent; getIdx may return null.
     */
    private Integer idx;
    private Date modified;
    private RevisionMetadata metadata;

    public Revision() {
    }

    /**
     * The argument is ignored. Sets a fresh random UUID id, the current time, a placeholder
     * creator, a size of one megabyte via SizeUnit, and an image content type. hash, md5, idx,
     * modified and metadata stay null.
     */
    public Revision(String nameUnused) {
        this.id = UUID.randomUUID().toString();
        this.created = new Date();
        this.creator = "user@test.com";
        this.size = SizeUnit.mb.toBytes(1L);
        this.contentType = "image/jpg";
        this.hasThumb = false;

    }

    /**
     * id, creator, hash, md5 and contentType are all Strings, so the compiler cannot catch them
     * passed in the wrong order.
     */
    public Revision(String id, Date created, String creator, long size, String hash, String md5, String contentType, boolean hasThumb, Integer idx, Date modified, RevisionMetadata metadata) {
        this.id = id;
        this.created = created;
        this.creator = creator;
        this.size = size;
        this.hash = hash;
        this.md5 = md5;
        this.contentType = contentType;
        this.hasThumb = hasThumb;
        this.idx = idx;
        this.modified = modified;
        this.metadata = metadata;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getCreated() {
        return created;
    }

    public String getCreator() {
        return creator;
    }

    public String getHash() {
        return hash;
    }

    public String getId() {
        return id;
    }

    public Integer getIdx() {
        return idx;
    }

    public String getMd5() {
        return md5;
    }

    public RevisionMetadata getMetadata() {
        return metadata;
    }

    public Date getModified() {
        return modified;
    }

    public long getSize() {
        return size;
    }

    /**
     * Because of the is prefix, bean introspection derives the property name hasThumb from this
     * getter.
     */
    public boolean isHasThumb() {
        return hasThumb;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setHasThumb(boolean hasThumb) {
        this.hasThumb = hasThumb;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMetadata(RevisionMetadata metadata) {
        this.metadata = metadata;


    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The text leaves out hash and md5.
     */
    @Override
    public String toString() {
        return "Revision{" +
                "id='" + id + '\'' +
                ", created=" + created +
                ", creator='" + creator + '\'' +
                ", size=" + size +
                ", contentType='" + contentType + '\'' +
                ", hasThumb=" + hasThumb +
                ", idx=" + idx +
                ", modified=" + modified +
                ", metadata=" + metadata +
                '}';
    }
}
