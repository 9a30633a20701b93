/*
 * Wraps a Graph service client authorized by one fixed token and turns app URIs of the MsalGraph
 * account type into paths relative to the signed-in user's drive root. buildPath does that mapping
 * and is shared by createFolder, uploadFile and the rename and thumbnail operations that receive
 * this client. Each of those then addresses the item under root by that path. Upload takes two
 * steps: a server upload session is created for the target path, then the stream is sent through
 * that session in chunks.
 */
package com.fenlerel.onedrive;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.microsoft.graph.models.DriveItem;
import com.microsoft.graph.models.DriveItemCreateUploadSessionParameterSet;
import com.microsoft.graph.models.DriveItemUploadableProperties;
import com.microsoft.graph.models.File;
import com.microsoft.graph.models.Folder;
import com.microsoft.graph.models.UploadSession;
import com.microsoft.graph.requests.DriveItemCollectionRequest;
import com.microsoft.graph.requests.DriveItemCollectionRequestBuilder;
import com.microsoft.graph.requests.DriveItemRequestBuilder;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.tasks.LargeFileUploadResult;
import com.microsoft.graph.tasks.LargeFileUploadTask;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class OneDriveGraphClient {

    @NonNull
    public final MsalGraphAccount account;

    @NonNull
    public final GraphServiceClient<?> graphClient;

    public OneDriveGraphClient(@NonNull String token, @NonNull MsalGraphAccount account) {
        this.account = account;
        AuthTokenProvider authTokenProvider = new AuthTokenProvider(token);
        // Every request made through graphClient is authorized with this token alone.
        graphClient = GraphServiceClient.builder()
                .authenticationProvider(authTokenProvider)
                .buildClient();
    }

    @NonNull
    public DriveItem createFolder(@NonNull Uri parentUri, @NonNull String name) {
        final String driveRelativePath = buildPath(parentUri);
        DriveItem folder = new DriveItem();
        folder.name = name;
        // An empty Folder facet marks the new item as a folder rather than a file.
        folder.folder = new Folder();
        DriveItemRequestBuilder selectedFolder = graphClient.me()
                .drive()
                .root()
                .itemWithPath(driveRelativePath);
        DriveItemCollectionRequestBuilder children = selectedFolder.children();
        DriveItemCollectionRequest newFolderReq = children.buildRequest();
        // The item is posted to the parent's children collection, and the returned DriveItem is
        // the server's response.
        return newFolderReq.post(folder);
    }

    @NonNull
    public static String buildPath(@NonNull Uri parentUri) {
        String driveRelativePath = "";
        boolean isMsGraph = AccountType.fromUri(parentUri) == AccountType.MsalGraph;
        // Returns "" instead of a path when the check reports a non-MsalGraph URI or, below, a URI
        // with no segments.
        if (Debug.wtf(!isMsGraph))
            return "";
        // The first path segment is not part of the drive path and is skipped; e.g. segments ["x",
        // "Docs", "Work"] give "Docs/Work", and ["x"] alone gives "/", the drive root.
        List<String> parentPathSegments = parentUri.getPathSegments();
        if (Debug.wtf(parentPathSegments.isEmpty()))
            return "";
        for (String part
                : parentPathSegments.subList(1, parentPathSegments.size())) {
            driveRelativePath = TextUtils.isEmpty(driveRelativePath)
                    ? driveRelativePath + part
                    : driveRelativePath + "/" + part;
        }
        if (driveRelativePath.isEmpty())
            driveRelativePath = "/";
        return driveRelativePath;
    }

    @NonNull
    public DriveItem uploadFile(@NonNull Uri parentUri, @NonNull String fileName, @NonNull InputStream in, long size) throws IOException {
        // Empty properties leave the upload session's item settings at their defaults.
        DriveItemUploadableProperties properties = new DriveItemUploadableProperties();

        DriveItemCreateUploadSessionParameterSet parameters = DriveItemCreateUploadSessionParameterSet.newBuilder()
                .withItem(properties)
                .build();

        final String driveRelativePath = buildPath(parentUri);
        // At the root the item path is just the file name, which avoids a leading "//"; e.g. path
        // "Docs" and "a.txt" give "Docs/a.txt".
        UploadSession uploadSession = graphClient.me()
                .drive()
                .root()
                .itemWithPath("/".equals(driveRelativePath) ? fileName : driveRelativePath + "/" + fileName)
                .createUploadSession(parameters)
                .buildRequest()
                .post();

        // size is passed to the task as the length of the stream it uploads; the response body is
        // the uploaded DriveItem.
        LargeFileUploadTask<DriveItem> largeFileUploadTask = new LargeFileUploadTask<>(
                uploadSession,
                graphClient,
                in,
                size,
                DriveItem.class);
        LargeFileUploadResult<DriveItem> uploadResult = largeFileUploadTask
                .upload();
        return uploadResult.responseBody;
    }
}
