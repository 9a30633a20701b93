/*
 * Works with Drive files for one account: initService builds the API service from an access token,
 * and the other instance methods use that service, so it must be set first. resolveUri turns a
 * file id into a path Uri by walking up the first parent of each node, openStream reads content,
 * exporting native document types as listed in MIME_EXPORT_MAP, and uploadOrCreateFile updates a
 * known or same-named file or else creates a new one. Resource keys are attached to requests by
 * applyResourceKey.
 */
package app.gdrive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class GoogleDriveClient {

    @NonNull
    public final GoogleAccount2 account;

    @Nullable
    public c5.a_2 service = null;

    public GoogleDriveClient(@NonNull GoogleAccount2 account) {
        this.account = account;
    }

    /**
     * Example: name "a.txt", id "X1" and resKey "K" give the segment "a.txt*X1*K"; without a key
     * the segment is "a.txt*X1".
     */
    public static Uri buildIdPath(Uri up, d5.b_2 node) {
        String id = node.k();
        String resKey = node.q();
        String name = node.n();
        if (resKey != null) {
            return up.buildUpon().appendPath(name + '*' + id + '*' + resKey).build();
        } else {
            return up.buildUpon().appendPath(name + '*' + id).build();
        }

    }

    /**
     * Recursive: each call fetches the node for parentId, recurses on the first id of its parents
     * list, then appends that node's segment, so the Uri runs from the account root down to
     * parentId. A null id, or a node whose list is null or empty, ends the walk at
     * account.toUri(); each level costs one request.
     */
    public Uri resolveUri(@Nullable String parentId) throws IOException {
        if (parentId == null) {
            return account.toUri();
        } else {
            Uri pp = null;
            c5.a_2.b_2.c_2 getParentRequest = this.service.
                    new b_2().
                    a(parentId);
            getParentRequest.p("id, name, parents");
            d5.b_2 parent = getParentRequest.f();
            List<String> parents = parent.p();
            String ppId = null;
            if (parents != null && !parents.isEmpty()) {
                ppId = parents.get(0);
            }
            pp = resolveUri(ppId);
            return buildIdPath(pp, parent);
        }
    }

    /**
     * The credential, the HttpInitializer wrapping it and the service are rebuilt on every call
     * with a token, replacing any earlier service.
     */
    public void initService(@Nullable String accessToken) {
        if (accessToken == null) {
            service = null;
        } else {
            q4.c_2 accessTokenCredential = new q4.c_2();
            accessTokenCredential.n(accessToken);
            w4.f_2 transport = new w4.f_2();
            z4.a_2 jsonFactory = new z4.a_2();
            HttpInitializer initializer = new HttpInitializer(accessTokenCredential);
            c5.a_2.a_3 builder = new c5.a_2.a_3(transport, jsonFactory, accessTokenCredential);
            builder.b = initializer;
            service = new c5.a_2(builder);
        }
    }

    public InputStream openStream(d5.b_2 entry) throws IOException {
        String id = entry.k();
        String mime = entry.l();
        InputStream inputStream;
        c5.a_2.b_2 requestFactory = service.new b_2();
        // Mapped types are exported to the mapped MIME type, for example the spreadsheet type to
        // the spreadsheetml type; any other type is fetched directly by id. Both paths carry the
        // entry's resource key.
        String exportMime = MIME_EXPORT_MAP.get(mime);
        if (exportMime != null) {
            inputStream = withResourceKey(entry, requestFactory.
                    new b_3(id, exportMime)).
                    g().b();
        } else {
            inputStream = withResourceKey(entry, requestFactory.a(id)).g().
                    b();
        }
        return inputStream;
    }

    public d5.b_2 updateFile(v4.b_2 src, String fileId, String resId, String mt, s4.a_2 listener) throws IOException {
        d5.b_2 updMetadata = new d5.b_2();
        updMetadata.x(mt);
        c5.a_2.b_2 requestFactory = service.new b_2();
        c5.a_2.b_2.e updRequest;
        // When src.a() returns 0 the request is built without src; otherwise src goes through the
        // request's MediaHttpUploader in 512 KiB (524288 byte) chunks, a multiple of the 256 KiB
        // minimum that MediaHttpUploader requires, reporting progress to listener.
        if (src.a() == 0) {
            updRequest = requestFactory.c(fileId, updMetadata);
        } else {
            updRequest = requestFactory.
                    new e(fileId, updMetadata, src);
            MediaHttpUploader uploader = updRequest.x;
            Objects.requireNonNull(uploader);
            uploader.setChunkSize(512 * 1024);
            uploader.setProgressListener(listener);
        }
        updRequest.p("id, name, mimeType, modifiedTime, size, description, " +
                "capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        applyResourceKey(fileId, resId, updRequest);
        return updRequest.f();
    }

    public d5.b_2 uploadOrCreateFile(v4.b_2 src, String fileId, String fileResourceKey, String fileName, String mime, String parentId, String parentResourceKey, ProgressNotificationInputStream.ProgressListener listener) throws IOException {
        ProgressHolder pl = new ProgressHolder(listener);
        // A known fileId skips the name search and updates that file; the ProgressHolder wraps the
        // listener for every path.
        if (fileId != null) {
            return updateFile(src, fileId, fileResourceKey, mime, pl);
        }
        // A null parent means the root folder, which the search query then names as 'root'.
        if (parentId == null) {
            parentId = "root";
        }
        c5.a_2.b_2.d_2 listRequest = service.new b_2().b();
        // escape backslashes and single quotes so the name stays inside the query literal
        String quotedName = fileName == null ? null : fileName.replace("\\", "\\\\").replace("'", "\\'");
        listRequest.u("'" + parentId + "' in parents and " + TRASHED_QUERY + " and name='" + quotedName + "'");
        listRequest.p("files(id, name, mimeType, resourceKey)");
        applyResourceKey(parentId, parentResourceKey, listRequest);

        d5.b_2 file = null;
        // Each search hit is rechecked with equals, and the first exact name match wins; further
        // files with the same name are left alone.
        for (d5.b_2 f : ((d5.c_2) listRequest.f()).i()) {
            if (f.n().equals(fileName)) {
                file = f;
                break;
            }
        }
        if (file != null) {
            return updateFile(src, file.k(), file.q(), mime, pl);
        }
        file = new d5.b_2();
        file.z(fileName);
        file.x(mime);
        if (!"root".equals(parentId))
            file.A(Collections.singletonList(parentId));
        c5.a_2.b_2 requestFactory = service.new b_2();
        c5.a_2.b_2.a_3 createRequest;
        if (src.a() == 0) {
            createRequest = requestFactory.new a_3(file);
        } else {
            createRequest = requestFactory.new a_3(file, src);
            MediaHttpUploader mediaHttpUploader = createRequest.x;
            Objects.requireNonNull(mediaHttpUploader);
            mediaHttpUploader.setChunkSize(512 * 1024);
            mediaHttpUploader.setProgressListener(pl);
        }
        createRequest.p("id, name, mimeType, modifiedTime, size, description, " +
                "capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // The parent's id and resource key are used here because the new file has no id yet.
        applyResourceKey(parentId, parentResourceKey, createRequest);
        return createRequest.f();
    }

    /**
     * Evaluates to "trashed=false", which keeps trashed files out of the name search.
     */
    public static final String TRASHED_QUERY = "trashed=" + false;

    @NonNull
    public static final Map<String, String> MIME_EXPORT_MAP;

    static {
        HashMap<String, String> m = new HashMap<>();
        m.put("application/vnd.google-apps.document", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        m.put("application/vnd.google-apps.spreadsheet", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        m.put("application/vnd.google-apps.presentation", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        m.put("application/vnd.google-apps.form", "application/zip");
        m.put("application/vnd.google-apps.drawing", "image/jpeg");
        m.put("application/vnd.google-apps.jam", "application/pdf");
        m.put("application/vnd.google-apps.site", "text/plain");
        MIME_EXPORT_MAP = Collections.unmodifiableMap(m);
    }

    /**
     * Carries the caller's ProgressNotificationInputStream listener in the type that updateFile
     * and the uploaders accept.
     */
    public static final class ProgressHolder implements s4.a_2 {
        public final ProgressNotificationInputStream.ProgressListener l;

        public ProgressHolder(ProgressNotificationInputStream.ProgressListener l) {
            this.l = l;
        }
    }

    /**
     * Applies the entry's own id and resource key and returns the same request, so the call can be
     * chained.
     */
    public static <T extends c5.b_2<?>> T withResourceKey(@NonNull d5.b_2 entry,
                                                         T req) {
        applyResourceKey(entry.k(), entry.q(), req);
        return req;
    }

    /**
     * Without a key the request is returned untouched. Otherwise r.p.b is replaced by a one-entry
     * map, so any entries it held are dropped; for example id "X1" and key "K" give the
     * X-Goog-Drive-Resource-Keys value "X1/K".
     */
    public static <T extends c5.b_2<?>> T applyResourceKey(@NonNull String id, @Nullable String resKey, T r) {
        if (resKey == null) {
            return r;
        }
        r.p.b = Collections.singletonMap("X-Goog-Drive-Resource-Keys", id + '/' + resKey);
        return r;
    }
}
