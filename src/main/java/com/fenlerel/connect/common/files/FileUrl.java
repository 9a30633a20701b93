/*
 * Pairs a file id with a link string to the stored content and a size. The size is a boxed Long
 * that may be null.
 */
package com.fenlerel.connect.common.files;

public class FileUrl {

    private FileId id;

    //link to the stored binary
    private String url;

    private Long size;

    public FileUrl() {
    }

    /**
     * Builds a FileId with a test-domain account and a random key, and sets a fixed url. The
     * argument is not read and the size stays null.
     */
    public FileUrl(String dummyId) {
        this.id = new FileId("");
        this.url = "http://link-to-google-cloud-storage/path/to/binary";
    }

    public FileUrl(FileId id, String url, Long size) {
        this.id = id;
        this.url = url;
        this.size = size;
    }

    public FileId getId() {
        return id;
    }

    public Long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FileUrl{");
        sb.append("id=").append(id);
        sb.append(", url='").append(url).append('\'');
        sb.append(", size=").append(size);
        sb.append('}');
        return sb.toString();
    }
}
