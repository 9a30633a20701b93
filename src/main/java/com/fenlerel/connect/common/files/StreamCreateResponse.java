/*
 * Holds the answer to a stream-create call: the file and revision ids, a chunk size, a url and
 * method, a pending file id, a headChanged flag and an optional public share link. Values arrive
 * through the full constructor or the setters. The single-id constructor fills in a fixed set of
 * values of its own.
 */
package com.fenlerel.connect.common.files;

import java.util.UUID;

public class StreamCreateResponse {
    /**
     * Evaluates to 4,194,304. None of the constructors here assign it to chunk, so callers use it
     * directly.
     */
    public static final long defaultChunkSize = 4 * 1024 * 1024;
    private String publicShareLink;
    private FileId id;
    private String revisionId;
    private long chunk;
    private String url;
    private String method;
    private FileId pendingFileId;
    private boolean headChanged;

    /**
     * Sets id and pendingFileId to two separate FileId objects built from the same cid. revisionId
     * gets a fresh random UUID string and chunk is set to 1024. url and method stay null and
     * headChanged stays false.
     */
    public StreamCreateResponse(String cid) {
        this.id = new FileId(cid);
        this.revisionId = UUID.randomUUID().toString();
        this.chunk = 1024;
        this.pendingFileId = new FileId(cid);
    }

    public StreamCreateResponse() {
    }

    /**
     * publicShareLink is not a parameter and stays null until setPublicShareLink is called.
     */
    public StreamCreateResponse(FileId id, String revisionId, long chunk, String url, String method,
                                FileId pendingFileId, boolean headChanged) {
        this.id = id;
        this.revisionId = revisionId;
        this.chunk = chunk;
        this.url = url;
        this.method = method;
        this.pendingFileId = pendingFileId;
        this.headChanged = headChanged;
    }

    public long getChunk() {
        return chunk;
    }

    public FileId getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public FileId getPendingFileId() {
        return pendingFileId;
    }

    public String getPublicShareLink() {
        return publicShareLink;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHeadChanged() {
        return headChanged;
    }

    public void setChunk(long chunk) {
        this.chunk = chunk;
    }

    public void setHeadChanged(boolean headChanged) {
        this.headChanged = headChanged;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPendingFileId(FileId pendingFileId) {
        this.pendingFileId = pendingFileId;
    }

    public void setPublicShareLink(String publicShareLink) {
        this.publicShareLink = publicShareLink;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
