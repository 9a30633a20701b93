package com.fenlerel.connect.common.files.io;

import java.io.InputStream;
import java.net.URLConnection;

/**
 * The data of one upload: the file name (which gives the content type), the stream to read, and
 * its length in bytes (zero or less when unknown).
 */
public class UploadEntry {
    private final String name;
    private final InputStream inputStream;
    private final long length;
    private String contentType;

    public UploadEntry(String name, InputStream inputStream, long length) {
        this.name = name;
        this.inputStream = inputStream;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getLength() {
        return length;
    }

    /**
     * The type given with setContentType, else the one the name's extension implies, else
     * "application/octet-stream".
     */
    public String getContentType() {
        if (contentType != null) {
            return contentType;
        }
        String type = name != null ? URLConnection.guessContentTypeFromName(name) : null;
        return type != null ? type : "application/octet-stream";
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
