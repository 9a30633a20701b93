/*
 * Reads and writes Google Drive files for one account through a Drive service built from an access
 * token. initDriveService must run before any method that contacts Drive, since those methods read
 * driveService. Google-native documents are exported to the formats in MIME_TYPE_MAP, and other
 * files are downloaded as they are. resolveFileUri turns a file ID into a URI by walking first
 * parents up to the account root. Uploads update a file by ID or by its exact name in a folder, or
 * else create a new file. Every request carries the file's resource key through applyResourceKey
 * when one is known.
 */
package com.fenlerel.gdrive;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveFileRepository {

    /**
     * Gives the root URI where resolveFileUri ends its walk up the parents.
     */
    @NonNull
    public final GoogleAccount2 account;

    /**
     * Null until initDriveService gets a token, and set back to null when it gets none.
     */
    @Nullable
    public Drive driveService = null;


    public DriveFileRepository(@NonNull GoogleAccount2 account) {
        this.account = account;
    }


    /**
     * Types listed in MIME_TYPE_MAP are exported, so a Google document comes back as docx content.
     * Any other type is fetched as raw media through get.
     */
    public InputStream openDownloadStream(@NonNull File entry) throws IOException {
        String id = entry.getId();
        String mimeType = entry.getMimeType();
        Drive service = driveService;
        Drive.Files files = service.files();

        // This is null for ordinary files, which selects the plain download branch.
        String exportType = MIME_TYPE_MAP.get(mimeType);

        InputStream stream;
        if (exportType != null) {
            // export special document types to compatible mime types
            Drive.Files.Export request = files.export(id, exportType);
            stream = applyResourceKey(entry.getId(), entry.getResourceKey(), request).executeMedia().getContent();
        } else {
            // download regular files
            Drive.Files.Get request = files.get(id);
            stream = applyResourceKey(entry.getId(), entry.getResourceKey(), request).executeMedia().getContent();
        }

        return stream;
    }

    /**
     * Builds the URI recursively: fetch the file's metadata, resolve its first parent, then append
     * this file's segment. For B inside A inside the root, this gives root, then root/A*idA, then
     * root/A*idA/B*idB. The optional cache maps file IDs to URIs, and every level is filled in, so
     * later calls for files in the same folders skip the repeated fetches.
     */
    public final Uri resolveFileUri(@Nullable Map<String, Uri> cache, @Nullable final String fileId) throws IOException {
        // root special case
        if (fileId == null)
            return account.toUri();

        if (cache != null) {
            Uri parentUri = cache.get(fileId);
            if (parentUri != null)
                return parentUri;
        }

        Drive service = driveService;
        final Drive.Files.Get request = service.files().get(fileId);
        // Only the fields needed to build the URI and to find the parent are requested.
        request.setFields("id, name, parents, resourceKey");
        File dirInfo = request.execute();

        // resolve parent recursively
        List<String> dirParents = dirInfo.getParents();
        // Only the first parent is followed. A file with no parents resolves directly under the
        // account root, because the next call receives null.
        final String parentId = (dirParents != null && !dirParents.isEmpty()) ? dirParents.get(0) : null;
        final Uri parentUri = resolveFileUri(cache, parentId);
        final Uri dirUri = buildResourceUri(parentUri, dirInfo);

        // The cache is filled after the parent resolves, so the recursive calls have already
        // cached every ancestor.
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
        if (accessToken == null) {
            this.driveService = null;
            return;
        }

        // Set up the credential, the HTTP transport and the JSON factory
        GoogleCredential credential = new GoogleCredential();
        // The credential holds only the access token given here.
        credential.setAccessToken(accessToken);
        NetHttpTransport transport = new NetHttpTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        // Create service
        HttpRequestInitializer initializer = new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                // authenticate requests with the credential
                request.setInterceptor(credential);
                // The same credential adds the authorization header and handles unsuccessful
                // responses for each request.
                request.setUnsuccessfulResponseHandler(credential);
                // set connection timeout to 60 secs
                request.setConnectTimeout(60 * 1000);
                // set read timeout to 60 secs
                request.setReadTimeout(60 * 1000);
            }
        };

        // The credential passed here is replaced by setHttpRequestInitializer below. That
        // initializer installs the same credential and also sets the timeouts.
        Drive.Builder builder = new Drive.Builder(transport, jsonFactory, credential);
        builder.setHttpRequestInitializer(initializer);
        // The Drive service's address is a setting ("gdrive.server.url").
        builder.setRootUrl(getServerUrl());
        // getServerUrl always ends the root URL with a slash.
        driveService = builder.build();
    }

    /**
     * Sends only the MIME type as metadata, so other metadata is not sent. Content of length 0
     * gives a metadata-only update. Any other length, including an unknown length, is uploaded in
     * chunks, with progress reported to listener.
     */
    public final File updateFile(@NonNull AbstractInputStreamContent mediaHttpContent, @NonNull String id, String resourceKey, String mimeType, MediaHttpUploaderProgressListener listener) throws IOException {
        // Define a new file
        File file = new File();
        file.setMimeType(mimeType);

        Drive service = driveService;
        Drive.Files files = service.files();
        Drive.Files.Update request = null;
        if (mediaHttpContent.getLength() == 0) {
            request = files.update(id, file);
        } else {
            Drive.Files.Update mediaRequest = files.update(id, file, mediaHttpContent);
            // upload in chunks of 512 KiB
            MediaHttpUploader uploader = mediaRequest.getMediaHttpUploader();
            // 524288 is 512 × 1024, a multiple of the 256 KiB minimum chunk that MediaHttpUploader
            // requires.
            uploader.setChunkSize(524288);
            uploader.setProgressListener(listener);
            request = mediaRequest;
        }
        request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // The header is keyed on the file's own ID.
        Drive.Files.Update requestFinal = applyResourceKey(id, resourceKey, request);
        return requestFinal.execute();
    }

    /**
     * Tries three paths in order: update by fileId when it is given, then update the first
     * non-trashed file in the folder with exactly this name, then create a new file. The progress
     * listener is wrapped once, and every path uses that wrapper.
     */
    public final File uploadFileToFolder(@NonNull AbstractInputStreamContent mediaHttpContent, String fileId, String fileResourceKey, @NonNull String fileName, @NonNull String mimeType, String folderId, String folderResourceKey, final ProgressNotificationInputStream.ProgressListener listener) throws IOException {
        ProgressListenerAdapter progressAdapter = new ProgressListenerAdapter(listener);
        if (fileId != null) {
            return updateFile(mediaHttpContent, fileId, fileResourceKey, mimeType, progressAdapter);
        }

        if (folderId == null)
            folderId = "root";

        Drive service = driveService;
        final Drive.Files.List request = service.files().list();
        // quotes and backslashes in the name must be escaped inside the query
        String quotedName = fileName != null ? fileName.replace("\\", "\\\\").replace("'", "\\'") : null;
        // For example, this gives 'root' in parents and trashed=false and name='a.txt'.
        request.setQ("'" + folderId + "' in parents and " + TRASHED_FILTER + " and name='" + quotedName + "'");
        request.setFields("files(id, name, mimeType, resourceKey)");

        File file = null;

        // The listing is keyed on the folder's resource key. Names are compared again exactly, and
        // the first match wins when several files share the name.
        for (File entry : applyResourceKey(folderId, folderResourceKey, request).execute().getFiles()) {
            if (entry.getName().equals(fileName)) {
                file = entry;
                break;
            }
        }

        if (file != null) {
            return updateFile(mediaHttpContent, file.getId(), file.getResourceKey(), mimeType, progressAdapter);
        }

        // Define a new file
        file = new File();
        file.setName(fileName);
        file.setMimeType(mimeType);
        // No parent is set for "root", so the new file goes to the root by Drive's default.
        if (!"root".equals(folderId))
            file.setParents(Collections.singletonList(folderId));

        Drive.Files files = driveService.files();
        Drive.Files.Create requestFinal = null;
        if (mediaHttpContent.getLength() == 0) {
            requestFinal = files.create(file);
        } else {
            Drive.Files.Create mediaRequest = files.create(file, mediaHttpContent);
            // upload in chunks of 512 KiB
            MediaHttpUploader uploader = mediaRequest.getMediaHttpUploader();
            uploader.setChunkSize(524288);
            uploader.setProgressListener(progressAdapter);
            requestFinal = mediaRequest;
        }
        requestFinal.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // The new file has no ID or key yet, so the header uses the folder's pair.
        Drive.Files.Create requestResourceFinal = applyResourceKey(folderId, folderResourceKey, requestFinal);

        return requestResourceFinal.execute();
    }

    /**
     * Returns the same request, typed as T, so callers can chain execute or executeMedia. A null
     * key leaves the request unchanged. For ID abc and key k1, the header value is abc/k1.
     */
    public static <T extends DriveRequest<?>> T applyResourceKey(@NonNull String id, @Nullable String resourceKey, T request) {
        if (resourceKey == null)
            return request;

        String resourceIdKey = id + "/" + resourceKey;
        request.getRequestHeaders().set("X-Goog-Drive-Resource-Keys", resourceIdKey);
        return request;
    }

    /**
     * Constructs an URI that can be used to access a given resource, most important ID.
     *
     * @param parentUri Parent URI.
     * @param resource  Resource to build URI for.
     * @return URI to access a given resource, including it ID.
     */
    public static Uri buildResourceUri(Uri parentUri, File resource) {
        // For the name Report, ID x1 and key k, this appends Report*x1*k. Without a key it appends
        // Report*x1.
        String id = resource.getId();
        String resourceKey = resource.getResourceKey();
        String name = resource.getName();

        // the resource key is appended only when present, since it tells if we need X-Goog-Drive-Resource-Keys header
        return (resourceKey != null)
                ? parentUri.buildUpon().appendPath(name + "*" + id + "*" + resourceKey).build()
                : parentUri.buildUpon().appendPath(name + "*" + id).build();
    }

    /**
     * Holds a ProgressListener so it can be passed where an uploader's progress listener is
     * required: it hears the bytes sent so far.
     */
    public static class ProgressListenerAdapter implements MediaHttpUploaderProgressListener {

        /**
         * This may be null, and then progress updates are dropped.
         */
        public final ProgressNotificationInputStream.ProgressListener listener;

        public ProgressListenerAdapter(ProgressNotificationInputStream.ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            if (listener != null)
                listener.onProgress(uploader.getNumBytesUploaded());
        }
    }

    /** The address of the Drive service (setting "gdrive.server.url"). */
    @NonNull
    public static String getServerUrl() {
        String url = System.getProperty("gdrive.server.url", Drive.DEFAULT_ROOT_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Evaluates to the query clause trashed=false.
     */
    public final static String TRASHED_FILTER = "trashed=" + false;

    /**
     * A mapping between Google Docs and compatible mime types.
     */
    @NonNull
    public static final Map<String, String> MIME_TYPE_MAP;

    static {
        // The keys are Google-native MIME types. Lookups for any other type return null.
        Map<String, String> map = new HashMap<>();
        map.put("application/vnd.google-apps.document", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"); // docx
        map.put("application/vnd.google-apps.spreadsheet", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // xlsx
        map.put("application/vnd.google-apps.presentation", "application/vnd.openxmlformats-officedocument.presentationml.presentation"); // pptx

        // extras:
        map.put("application/vnd.google-apps.form", "application/zip");
        map.put("application/vnd.google-apps.drawing", "image/jpeg");
        map.put("application/vnd.google-apps.jam", "application/pdf");
        map.put("application/vnd.google-apps.site", "text/plain");

        // Wrapped as unmodifiable, so the shared static map cannot be changed at runtime.
        MIME_TYPE_MAP = Collections.unmodifiableMap(map);
    }


}
