// Part of the stand-in for the Box Android SDK (not served; the protocol is in content/BoxConfig):
// the calls on files.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.models.BoxSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each file call is a request whose URL is built from the API URL and the file id. Info, rename
 * and delete go through BoxRequestItem's JSON call, and delete answers null. Downloads and
 * thumbnails copy the answer's bytes into the caller's stream, and their result holds only
 * content_length, counted from the bytes written. Uploads send the caller's stream as
 * application/octet-stream, so BoxRequest.call does not retry them after a 401. Their answer goes
 * through readFile, which takes the first object of "entries" when there is one.
 */
public final class BoxRequestsFile {

    private BoxRequestsFile() {
    }

    static String fileUrl(String id) {
        return BoxConfig.getApiUrl() + "/files/" + id;
    }

    /** An upload answers with the file or with {"entries":[file]}. */
    static BoxFile readFile(JSONObject answer) {
        JSONArray entries = answer.optJSONArray("entries");
        if (entries != null && entries.length() > 0 && entries.optJSONObject(0) != null) {
            return new BoxFile(entries.optJSONObject(0));
        }
        return new BoxFile(answer);
    }

    public static class GetFileInfo extends BoxRequestItem<BoxFile, GetFileInfo> {
        public GetFileInfo(String id, BoxSession session) {
            super(session, "GET", fileUrl(id));
        }

        @Override
        protected BoxFile parse(JSONObject answer) {
            return new BoxFile(answer);
        }
    }

    public static class UpdateFile extends BoxRequestItem<BoxFile, UpdateFile> {
        public UpdateFile(String id, BoxSession session) {
            super(session, "PUT", fileUrl(id));
        }

        public UpdateFile setName(String name) {
            putBody("name", name);
            return this;
        }

        @Override
        protected BoxFile parse(JSONObject answer) {
            return new BoxFile(answer);
        }
    }

    public static class DeleteFile extends BoxRequestItem<BoxObject, DeleteFile> {
        public DeleteFile(String id, BoxSession session) {
            super(session, "DELETE", fileUrl(id));
        }

        @Override
        protected BoxObject parse(JSONObject answer) {
            return null;
        }
    }

    /** Writes the file's bytes into the given stream. */
    public static class DownloadFile extends BoxRequest<BoxDownload, DownloadFile> {
        protected final OutputStream target;
        protected final String url;

        public DownloadFile(String id, OutputStream target, BoxSession session) {
            this(session, fileUrl(id) + "/content", target);
        }

        protected DownloadFile(BoxSession session, String url, OutputStream target) {
            super(session);
            this.url = url;
            this.target = target;
        }

        @Override
        protected BoxDownload execute() throws BoxException {
            final long[] count = {0};
            OutputStream counting = new OutputStream() {
                @Override
                public void write(int b) throws java.io.IOException {
                    target.write(b);
                    count[0]++;
                }

                @Override
                public void write(byte[] b, int off, int len) throws java.io.IOException {
                    target.write(b, off, len);
                    count[0] += len;
                }
            };
            call("GET", url, null, null, null, counting);
            JSONObject info = new JSONObject();
            try {
                info.put("content_length", count[0]);
            } catch (Exception ignored) {
                // a plain number
            }
            return new BoxDownload(info);
        }
    }

    /** Writes a PNG thumbnail of the file into the given stream. */
    public static class DownloadThumbnail extends DownloadFile {
        public DownloadThumbnail(String id, OutputStream target, BoxSession session) {
            super(session, fileUrl(id) + "/thumbnail.png", target);
        }

        public DownloadThumbnail setMinWidth(int width) {
            queryParams.put("min_width", String.valueOf(width));
            return this;
        }

        public DownloadThumbnail setMinHeight(int height) {
            queryParams.put("min_height", String.valueOf(height));
            return this;
        }

        public DownloadThumbnail setMaxWidth(int width) {
            queryParams.put("max_width", String.valueOf(width));
            return this;
        }

        public DownloadThumbnail setMaxHeight(int height) {
            queryParams.put("max_height", String.valueOf(height));
            return this;
        }
    }

    /** Sends the stream's bytes as a new file in a folder. */
    public static class UploadFile extends BoxRequest<BoxFile, UploadFile> {
        private final InputStream source;
        private final String url;

        public UploadFile(InputStream source, String fileName, String parentId, BoxSession session) {
            super(session);
            this.source = source;
            this.url = BoxConfig.getApiUrl() + "/files/content";
            queryParams.put("parent_id", parentId);
            queryParams.put("name", fileName);
        }

        @Override
        protected BoxFile execute() throws BoxException {
            return readFile(BoxHttp.json(call("POST", url, "application/octet-stream", null, source, null)));
        }
    }

    /** Sends the stream's bytes as a new version of a file. */
    public static class UploadNewVersion extends BoxRequest<BoxFile, UploadNewVersion> {
        private final InputStream source;
        private final String url;

        public UploadNewVersion(InputStream source, String fileId, BoxSession session) {
            super(session);
            this.source = source;
            this.url = fileUrl(fileId) + "/content";
        }

        @Override
        protected BoxFile execute() throws BoxException {
            return readFile(BoxHttp.json(call("POST", url, "application/octet-stream", null, source, null)));
        }
    }
}
