package com.fenlerel.connect.common.files.io;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import connectcore.ServerConfig;

/**
 * Moves file data to and from the files service. The service calls (stream create, commit, url)
 * are left to the subclass; this class does the HTTP transfer of the bytes.
 *
 * Upload: the stream is sent to the url that stream-create returned, with the method it named, in
 * pieces of at most chunk bytes (chunk of zero or less: one piece). Every piece is its own request
 * with a Content-Range header "bytes first-last/total" ("total" is "*" until the last piece; an
 * empty stream is sent as one empty request whose range has no first-last part). Download: a GET
 * of the url that url-and-revision returned; seekTo reopens it with a Range header. A url that
 * doesn't start with "http" is relative to the server base of ServerConfig.
 */
public abstract class FilesIOUtil {

    public abstract StreamCreateResponse streamCreate(StreamCreateRequest request) throws Exception;

    public abstract StreamCreateResponse streamCreateVersion(StreamCreateRequest request, String session) throws Exception;

    public abstract FileResult streamCommit(FileId id, String revision, DataType type) throws Exception;

    public abstract String url(FileId id, DataType type, String revision) throws Exception;

    public abstract Files.UrlAndRevision urlAndRevision(FileId id, DataType type, String revision) throws Exception;

    public void log(Object... args) {
    }

    public static String resolveUrl(String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return url;
        }
        return ServerConfig.getServerBase() + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * A connection for sending length bytes with the given method.
     */
    public HttpURLConnection createHttpURLConnection(String url, String method, long length) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        conn.setRequestMethod(method);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        return conn;
    }

    /**
     * Sends the whole stream (see the class comment). length is the stream's size, or less than
     * zero when unknown.
     */
    public void upload(long chunk, String url, String method, InputStream in, long length) throws IOException {
        if (chunk <= 0) {
            ByteArrayOutputStream all = new ByteArrayOutputStream(length > 0 && length < Integer.MAX_VALUE ? (int) length : 8192);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                all.write(buffer, 0, read);
            }
            byte[] data = all.toByteArray();
            sendPiece(url, method, data, data.length, rangeOf(0, data.length, String.valueOf(data.length)));
            return;
        }
        int pieceSize = (int) Math.min(chunk, Integer.MAX_VALUE - 8);
        byte[] buffer = new byte[pieceSize];
        int filled = fill(in, buffer);
        long offset = 0;
        while (true) {
            byte[] next = null;
            int nextFilled = 0;
            if (filled == pieceSize) {
                next = new byte[pieceSize];
                nextFilled = fill(in, next);
            }
            boolean last = nextFilled <= 0;
            sendPiece(url, method, buffer, filled, rangeOf(offset, filled, last ? String.valueOf(offset + filled) : "*"));
            offset += filled;
            log("uploaded", offset);
            if (last) {
                return;
            }
            buffer = next;
            filled = nextFilled;
        }
    }

    private static String rangeOf(long offset, int count, String total) {
        if (count == 0) {
            return "bytes " + "*/" + total;
        }
        return "bytes " + offset + "-" + (offset + count - 1) + "/" + total;
    }

    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        while (filled < buffer.length) {
            int read = in.read(buffer, filled, buffer.length - filled);
            if (read < 0) {
                break;
            }
            filled += read;
        }
        return filled;
    }

    private void sendPiece(String url, String method, byte[] data, int count, String range) throws IOException {
        HttpURLConnection conn = createHttpURLConnection(url, method, count);
        conn.setRequestProperty("Content-Range", range);
        try {
            OutputStream out = conn.getOutputStream();
            out.write(data, 0, count);
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("upload failed: HTTP " + code + " " + conn.getResponseMessage());
            }
            conn.getInputStream().close();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens the data of a file (or its thumbnail) for reading. When mime is given, the content type
     * of the data is appended to it.
     */
    public CloudReadStream openStream(FileId id, DataType type, String revision, StringBuilder mime) throws Exception {
        Files.UrlAndRevision urlAndRevision = urlAndRevision(id, type, revision);
        CloudReadStream stream = new CloudReadStream(urlAndRevision.getUrl(), urlAndRevision.getRevision());
        stream.open(0);
        if (mime != null && stream.contentType != null) {
            mime.append(stream.contentType);
        }
        return stream;
    }

    /**
     * Uploads a thumbnail for the given revision of a file and commits it.
     */
    public FileResult scThumbOnly(FileId id, String revision, UploadEntry source) throws Exception {
        StreamCreateRequest request = StreamCreateRequest.forThumb(id, revision, source.getContentType());
        StreamCreateResponse response = streamCreate(request);
        upload(response.getChunk(), response.getUrl(), response.getMethod(), source.getInputStream(), source.getLength());
        return streamCommit(response.getId(), response.getRevisionId(), DataType.thumb);
    }

    /**
     * The data behind a download url; seekTo continues reading from another position.
     */
    public static class CloudReadStream extends InputStream {
        public final String url;
        public final String revision;
        public String contentType;
        public long contentLength = -1;
        private HttpURLConnection connection;
        private InputStream in;

        public CloudReadStream(String url, String revision) {
            this.url = url;
            this.revision = revision;
        }

        void open(long offset) throws IOException {
            close();
            connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("download failed: HTTP " + code + " " + connection.getResponseMessage());
            }
            contentType = connection.getContentType();
            if (offset == 0) {
                contentLength = connection.getContentLengthLong();
            }
            in = connection.getInputStream();
        }

        public void seekTo(long offset) throws IOException {
            open(offset);
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException {
            return in.skip(n);
        }

        @Override
        public int available() throws IOException {
            return in.available();
        }

        @Override
        public void close() throws IOException {
            if (in != null) {
                in.close();
                in = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
