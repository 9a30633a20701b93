package com.fenlerel.connect.common.files;

/**
 * A thumbnail that the thumbnail service has made again: the file, its revision and the thumb
 * type.
 */
public class RepairedThumb {
    private FileId id;
    private String revision;
    private String type;

    public RepairedThumb() {
    }

    public RepairedThumb(FileId id, String revision, String type) {
        this.id = id;
        this.revision = revision;
        this.type = type;
    }

    public FileId getId() {
        return id;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
