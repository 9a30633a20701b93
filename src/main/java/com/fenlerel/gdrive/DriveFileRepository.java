package com.fenlerel.gdrive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.u_2;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.n_2;
import com.google.api.client.http.p_2;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n4.c_2;

import s4.e_2;

/**
 * Wraps one account and its Drive service. The service stays null until initDriveService is given
 * a token, and the methods below use it without a null check, so that call must come first.
 */
public class DriveFileRepository {

    @NonNull
    public final GoogleAccount2 account;

    @Nullable
    public y4.a_2 driveService = null;


    public DriveFileRepository(@NonNull GoogleAccount2 account) {
        this.account = account;
    }


    /**
     * The caller owns the returned stream and must close it. Entries whose type is in
     * MIME_TYPE_MAP are exported to the mapped type; all others are downloaded as stored.
     */
    public InputStream openDownloadStream(@NonNull z4.b_2 entry) throws IOException {
        String id = entry.e();
        String mimeType = entry.f();
        y4.a_2 service = driveService;
        y4.a_2.b_2 files = service.new b_2();

        // A null result means no export mapping exists, so the file is downloaded unchanged.
        String exportType = MIME_TYPE_MAP.get(mimeType);

        InputStream stream;
        if (exportType != null) {
            // export special document types to compatible mime types
            y4.a_2.b_2.b_3 request = files.new b_3(id, exportType);
            // The entry's resource key, if any, is sent with its id, so files shared through a key
            // can still be read.
            stream = applyResourceKey(entry.e(), entry.k(), request).d().b();
        } else {
            // download regular files
            y4.a_2.b_2.c_2 request = files.a(id);
            stream = applyResourceKey(entry.e(), entry.k(), request).d().b();
        }

        return stream;
    }

    /**
     * Builds the Uri by following first parents up to the account root, with one request per level
     * not found in the cache. For F in folder A under the root, the result is
     * accountUri/A-name*A-id/F-name*F-id. A null fileId means the root.
     */
    public final Uri resolveFileUri(@Nullable Map<String, Uri> cache, @Nullable final String fileId) throws IOException {
        // root special case
        if (fileId == null)
            return account.toUri();

        // The cache maps a file id to an already resolved Uri. It is optional; without it every
        // call walks the whole chain again.
        if (cache != null) {
            Uri parentUri = cache.get(fileId);
            if (parentUri != null)
                return parentUri;
        }

        y4.a_2 service = driveService;
        final y4.a_2.b_2.c_2 request = service.new b_2().a(fileId);
        request.m("id, name, parents");
        z4.b_2 dirInfo = request.c();

        // resolve parent recursively
        List<String> dirParents = dirInfo.j();
        // Only the first parent is followed. An item with no parents resolves as a direct child of
        // the account root.
        final String parentId = (dirParents != null && !dirParents.isEmpty()) ? dirParents.get(0) : null;
        final Uri parentUri = resolveFileUri(cache, parentId);
        final Uri dirUri = buildResourceUri(parentUri, dirInfo);

        // Every level of the recursion stores its own Uri, so later lookups of siblings stop at
        // the first cached ancestor.
        if (cache != null)
            cache.put(fileId, dirUri);

        return dirUri;
    }

    /**
     * (Re-)initializes the Google Drive service.
     *
     * @param accessToken Access token to use. If null => service = null.
     */
    public void initDriveService(@Nullable final String accessToken) {
        // A null token drops the service, and later calls fail until this is called again with a
        // token.
        if (accessToken == null) {
            this.driveService = null;
            return;
        }

        // Set up the credential, the HTTP transport and the JSON factory
        c_2 credential = new c_2();
        credential.k(accessToken);
        e_2 transport = new e_2();
        v4.a_2 jsonFactory = new v4.a_2();

        // Create service
        p_2 initializer = new p_2() {
            @Override
            public void c(n_2 request) throws IOException {
                // authenticate requests with the credential
                request.a = credential;
                request.n = credential;
                u_2.b(true);
                // set connection timeout to 60 secs
                request.l = 60 * 1000;
                u_2.b(true);
                // set read timeout to 60 secs
                request.m = 60 * 1000;
            }
        };

        y4.a_2.a_3 builder = new y4.a_2.a_3(transport, jsonFactory, credential);
        builder.b = initializer;
        driveService = new y4.a_2(builder);
    }

    /**
     * Content of length zero sends only the metadata update with no upload. Anything longer goes
     * through the chunked media uploader, which reports progress to the listener.
     */
    public final z4.b_2 updateFile(@NonNull com.google.api.client.http.b_2 mediaHttpContent, @NonNull String id, String resourceKey, String mimeType, o4.a_2 listener) throws IOException {
        // Define a new file
        z4.b_2 file = new z4.b_2();
        file.r(mimeType);

        y4.a_2 service = driveService;
        y4.a_2.b_2 files = service.new b_2();
        y4.b_2 request = null;
        if (mediaHttpContent.a() == 0) {
            request = files.c(id, file);
        } else {
            y4.a_2.b_2.e_2 mediaRequest = files.new e_2(id, file, mediaHttpContent);
            // upload in chunks of 512 KiB
            MediaHttpUploader uploader = mediaRequest.x;
            uploader.setChunkSize(524288);
            uploader.setProgressListener(listener);
            request = mediaRequest;
        }
        request.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // The resource key belongs to the file being updated, so it is paired with that file's id.
        y4.a_2.b_2.e_2 requestFinal = (y4.a_2.b_2.e_2) applyResourceKey(id, resourceKey, request);
        return requestFinal.c();
    }

    /**
     * A non-null fileId updates that file directly. Otherwise the folder is searched for a
     * non-trashed file with the same name; the first exact match is overwritten and a new file is
     * created only if none exists.
     */
    public final z4.b_2 uploadFileToFolder(@NonNull com.google.api.client.http.b_2 mediaHttpContent, String fileId, String fileResourceKey, @NonNull String fileName, @NonNull String mimeType, String folderId, String folderResourceKey, final ProgressNotificationInputStream.ProgressListener listener) throws IOException {
        // One adapter serves all three paths, so the caller's listener is wrapped once.
        ProgressListenerAdapter progressAdapter = new ProgressListenerAdapter(listener);
        if (fileId != null) {
            return updateFile(mediaHttpContent, fileId, fileResourceKey, mimeType, progressAdapter);
        }

        // A null folder means the Drive root, addressed here by the "root" alias.
        if (folderId == null)
            folderId = "root";

        y4.a_2 service = driveService;
        final y4.a_2.b_2.d_2 request = service.new b_2().b();
        // quotes and backslashes in the name must be escaped inside the query
        String quotedName = fileName != null ? fileName.replace("\\", "\\\\").replace("'", "\\'") : null;
        // Backslashes are doubled before quotes are escaped, so the escapes added for quotes are
        // not doubled again. For example a'b\c becomes name='a\'b\\c' in a query such as 'root' in
        // parents and trashed=false and name='...'.
        request.p("'" + folderId + "' in parents and " + TRASHED_FILTER + " and name='" + quotedName + "'");
        request.m("files(id, name, mimeType, resourceKey)");

        z4.b_2 file = null;

        // The listing runs inside the folder, so the folder's own resource key is applied.
        for (z4.b_2 entry : applyResourceKey(folderId, folderResourceKey, request).c().c()) {
            // Only an exact, case-sensitive match with fileName is taken, and the first one wins
            // if several share the name.
            if (entry.h().equals(fileName)) {
                file = entry;
                break;
            }
        }

        if (file != null) {
            return updateFile(mediaHttpContent, file.e(), file.k(), mimeType, progressAdapter);
        }

        // Define a new file
        file = new z4.b_2();
        file.t(fileName);
        file.r(mimeType);
        // Parents are set only for a real folder id. A file bound for the root is created with no
        // parents.
        if (!"root".equals(folderId))
            file.u(Collections.singletonList(folderId));

        y4.a_2.b_2 files = driveService.new b_2();
        y4.b_2 requestFinal = null;
        if (mediaHttpContent.a() == 0) {
            requestFinal = files.new a_3(file);
        } else {
            y4.a_2.b_2.a_3 mediaRequest = files.new a_3(file, mediaHttpContent);
            // upload in chunks of 512 KiB
            MediaHttpUploader uploader = mediaRequest.x;
            uploader.setChunkSize(524288);
            uploader.setProgressListener(progressAdapter);
            requestFinal = mediaRequest;
        }
        requestFinal.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // Creation is keyed by the parent folder's id and resource key, not by the new file's.
        y4.a_2.b_2.a_3 requestResourceFinal = (y4.a_2.b_2.a_3) applyResourceKey(folderId, folderResourceKey, requestFinal);

        return requestResourceFinal.c();
    }

    /**
     * Changes the request in place and returns it for chaining. Without a resource key the request
     * is left untouched. With id abc and key k1 the header value is "abc/k1".
     */
    public static <T extends y4.b_2<?>> T applyResourceKey(@NonNull String id, @Nullable String resourceKey, T request) {
        if (resourceKey == null)
            return request;

        String resourceIdKey = id + "/" + resourceKey;
        Map<String, String> hdrs = Collections.singletonMap("X-Goog-Drive-Resource-Keys", resourceIdKey);

        request.p.b = hdrs;
        return request;
    }

    /**
     * Constructs an URI that can be used to access a given resource, most important ID.
     *
     * @param parentUri Parent URI.
     * @param resource  Resource to build URI for.
     * @return URI to access a given resource, including it ID.
     */
    public static Uri buildResourceUri(Uri parentUri, z4.b_2 resource) {
        // For name Report, id abc and key k1 the appended segment is Report*abc*k1. Without a key
        // it is Report*abc.
        String id = resource.e();
        String resourceKey = resource.k();
        String name = resource.h();

        // the resource key is appended only when present, since it tells if we need X-Goog-Drive-Resource-Keys header
        return (resourceKey != null)
                ? parentUri.buildUpon().appendEncodedPath(name + "*" + id + "*" + resourceKey).build()
                : parentUri.buildUpon().appendEncodedPath(name + "*" + id).build();
    }

    /**
     * Holds a ProgressListener so it can be passed where an o4.a_2 listener is required.
     */
    public static class ProgressListenerAdapter implements o4.a_2 {

        public final ProgressNotificationInputStream.ProgressListener listener;

        public ProgressListenerAdapter(ProgressNotificationInputStream.ProgressListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Evaluates to "trashed=false", which keeps trashed files out of the name lookup.
     */
    public final static String TRASHED_FILTER = "trashed=" + false;

    /**
     * A mapping between Google Docs and compatible mime types.
     */
    @NonNull
    public static final Map<String, String> MIME_TYPE_MAP;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("application/vnd.google-apps.document", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"); // docx
        map.put("application/vnd.google-apps.spreadsheet", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // xlsx
        map.put("application/vnd.google-apps.presentation", "application/vnd.openxmlformats-officedocument.presentationml.presentation"); // pptx

        // extras:
        map.put("application/vnd.google-apps.form", "application/zip");
        map.put("application/vnd.google-apps.drawing", "image/jpeg");
        map.put("application/vnd.google-apps.jam", "application/pdf");
        map.put("application/vnd.google-apps.site", "text/plain");

        // Made unmodifiable because this static map is shared by all instances.
        MIME_TYPE_MAP = Collections.unmodifiableMap(map);
    }


}
