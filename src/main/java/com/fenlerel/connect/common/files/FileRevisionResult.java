/*
 * A FileResult that also holds one revision's id, creator, index and metadata. copy fills these,
 * together with the matching inherited file fields, from a Revision.
 */
package com.fenlerel.connect.common.files;

public class FileRevisionResult extends FileResult {

    public FileRevisionResult() {
    }

    public FileRevisionResult(String account) {
        super(account);
    }

    /**
     * Separate from the inherited key. copy fills it with the revision's own id.
     */
    private String id;
    private String creator;
    private Integer idx;
    private RevisionMetadata metadata;

    public String getCreator() {
        return creator;
    }

    public String getId() {
        return id;
    }

    public Integer getIdx() {
        return idx;
    }

    public RevisionMetadata getMetadata() {
        return metadata;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public void setMetadata(RevisionMetadata metadata) {
        this.metadata = metadata;
    }


    @Override
    public String toString() {
        // Prints only the four revision fields and none of the inherited file fields.
        return "FileRevisionResult{" +
                "id='" + id + '\'' +
                ", creator='" + creator + '\'' +
                ", idx=" + idx +
                ", metadata=" + metadata +
                '}';
    }

    /**
     * Overwrites the listed fields on this object and returns the same object, so calls can be
     * chained. The account, key, name, parent, sharing data and directory flag keep their earlier
     * values.
     */
    public FileRevisionResult copy(Revision revision) {
        setHasThumbnail(revision.isHasThumb());
        setContentType(revision.getContentType());
        setCreated(revision.getCreated());
        setModified(revision.getModified());
        setSize(revision.getSize());
        setHash(revision.getHash());
        setMd5(revision.getMd5());
        setId(revision.getId());
        setCreator(revision.getCreator());
        setIdx(revision.getIdx());
        setMetadata(revision.getMetadata());
        return this;
    }
}
