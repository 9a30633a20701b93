/*
 * Pairs a file id with a storage path string and a size. The size is a boxed Long, so it may be
 * null.
 */
package com.fenlerel.connect.common.files;

public class FilePath {

    private FileId id;

    //path to google bucket
    // gs://<bucketname>/<path>/<to>/<bin>
    private String path;

    private Long size;

    public FilePath() {
    }

    /**
     * Builds a FileId with a test-domain account and a random key, and sets the path to the
     * pattern shown in the field comment. The argument is not read and the size stays null.
     */
    public FilePath(String dummyId) {
        this.id = new FileId("");
        this.path = "gs://<bucketname>/<path>/<to>/<bin>";
    }

    /**
     * Stores the three values as given, with no check on any of them.
     */
    public FilePath(FileId id, String path, Long size) {
        this.id = id;
        this.path = path;
        this.size = size;
    }

    public FileId getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Long getSize() {
        return size;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FilePath{");
        sb.append("id=").append(id);
        sb.append(", path='").append(path).append('\'');
        sb.append(", size=").append(size);
        sb.append('}');
        return sb.toString();
    }
}
