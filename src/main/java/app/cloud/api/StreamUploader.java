/*
 * Uploads file content on top of FilesIOUtil in a create, send and commit sequence, routing each
 * server call through FilesApi. Each API override casts the call returned by FilesApi to
 * CloudCallTask and executes it, returning its result directly, so callers wait for the server.
 * uploadAndCommit expects a response already produced by streamCreate or streamCreateVersion: it
 * sends the bytes to that response's url and then commits through streamCommit.
 */
package app.cloud.api;

import android.util.Log;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.files.StreamCreateRequest;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.connect.common.files.io.UploadEntry;

import app.drawer.GalreZoCache;
import files.api.FilesApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Objects;

public final class StreamUploader extends FilesIOUtil {
    public final FilesApi api;

    public StreamUploader(FilesApi api) {
        this.api = api;
    }

    /**
     * Order matters: the bytes are sent first, with length -1, from the upload entry's stream, and
     * only then is the commit made with the response's id and revision id, so a failed upload
     * throws before anything is committed. The upload time is logged in milliseconds.
     */
    public FileResult uploadAndCommit(StreamCreateResponse response, UploadEntry uploadEntry) throws Exception {
        long t3 = System.currentTimeMillis();
        log("start upload file");
        upload(response.getChunk(), response.getUrl(), response.getMethod(), uploadEntry.getInputStream(), -1);
        log("file upload over");
        long speed = System.currentTimeMillis() - t3;
        log("SENDING BYTES TOOK", speed);

        log("executing stream commit");
        FileResult result = streamCommit(response.getId(), response.getRevisionId(), DataType.file);
        log("stream commit executed", result);
        return result;
    }

    @Override
    public HttpURLConnection createHttpURLConnection(String url, String method, long length) throws IOException {
        HttpURLConnection conn = super.createHttpURLConnection(url, method, length);
        conn.setFixedLengthStreamingMode(length);
        return conn;
    }

    @Override
    public void log(Object... args) {
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                Log.e("jdoe", "error", ((Throwable) arg));
            }
            Objects.toString(arg);
        }
    }

    @Override
    public StreamCreateResponse streamCreate(StreamCreateRequest request) throws Exception {
        // The cast through Object lets the FilesApi result be treated as a CloudCallTask; a call
        // of any other type fails here with ClassCastException.
        CloudCallTask call = (CloudCallTask) (Object) api.streamCreate(request);
        return (StreamCreateResponse) call.execute();
    }

    @Override
    public StreamCreateResponse streamCreateVersion(StreamCreateRequest request, String id) throws Exception {
        CloudCallTask call = (CloudCallTask) (Object) api.streamCreateVersion(request, id);
        return (StreamCreateResponse) call.execute();
    }

    @Override
    public FileResult streamCommit(FileId fileId, String sessionId, DataType dataType) throws Exception {
        CloudCallTask call = (CloudCallTask) (Object) api.streamCommit(fileId, sessionId, dataType);
        FileResult result = (FileResult) call.execute();
        // The cached space figure is updated from the committed file's size only once the space
        // cache is in use (loading GalreZoCache sets the login factory's callback).
        if (com.fenlerel.login.LoginFactory.callback != null)
            GalreZoCache.updateSpeculative("streamCommit", result.getSize());
        return result;
    }

    @Override
    public String url(FileId id, DataType dataType, String revisionId) throws Exception {
        Debug.reportAssert();
        return null;
    }

    @Override
    public Files.UrlAndRevision urlAndRevision(FileId id, DataType type, String data) throws Exception {
        // Note the argument order: createFile receives data before type.
        CloudCallTask call = (CloudCallTask) (Object) api.createFile(id, data, type);
        return (Files.UrlAndRevision) call.execute();
    }
}
