/*
 * Wraps a Microsoft Graph service client for one MSAL Graph account and offers folder creation and
 * file upload on the signed-in user's drive. Every request the client sends is authorized with the
 * access token passed to the constructor. Both operations first turn an entry URI into a
 * drive-relative path with uriToPath. They then address the target through
 * me().drive().root().itemWithPath, so folders and files are located by path rather than by item
 * id.
 */
package com.fenlerel.onedrive;

import android.annotation.TargetApi;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.models.DriveItem;
import com.microsoft.graph.models.DriveItemCreateUploadSessionParameterSet;
import com.microsoft.graph.models.DriveItemUploadableProperties;
import com.microsoft.graph.models.Folder;
import com.microsoft.graph.models.UploadSession;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.tasks.LargeFileUploadTask;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@TargetApi(24)
public class GraphDriveClient
{
    @NonNull public final MsalGraphAccount account;
    @NonNull public final GraphServiceClient<?> graphClient;

    /**
     * The provider hands back an already completed future holding the constructor's token, so
     * token lookup does no work of its own; CompletableFuture is why the class needs API 24.
     */
    public GraphDriveClient(@NonNull String accessToken, @NonNull MsalGraphAccount account)
    {
        this.account = account;

        IAuthenticationProvider authenticationProvider = new IAuthenticationProvider()
        {
            @RequiresApi(24)
            @Override
            @NonNull
            public CompletableFuture<String> getAuthorizationTokenAsync(@NonNull URL requestUrl)
            {
                return CompletableFuture.completedFuture(accessToken);
            }
        };

        graphClient = GraphServiceClient.builder().
            authenticationProvider(authenticationProvider).
            buildClient();
    }

    /**
     * Drops the first path segment and joins the rest with '/', so segments [x, Docs, Reports]
     * give "Docs/Reports", and a URI with only one segment gives "/", meaning the drive root. An
     * empty string comes back when the Debug.wtf check flags a URI that is not of the MsalGraph
     * account type or has no segments.
     */
    public static String uriToPath(@NonNull Uri uri)
    {
        String path = "";

        if (Debug.wtf(AccountType.fromUri(uri) != AccountType.MsalGraph))
            return path;

        List<String> segments = uri.getPathSegments();
        if (Debug.wtf(segments.isEmpty()))
            return path;

        List<String> sublist = segments.subList(1, segments.size()); //skip the first segment
        for (String segment : sublist)
        {
            path = TextUtils.isEmpty(path) ? (path + segment) : (path + '/' + segment);
        }

        return path.isEmpty() ? "/" : path;
    }

    @NonNull
    public final DriveItem createFolder(@NonNull Uri parent, @NonNull String dirName)
    {
        String parentPath = uriToPath(parent);

        DriveItem newDir = new DriveItem();
        newDir.name = dirName;
        newDir.folder = new Folder();
        newDir = graphClient.me().drive().root().itemWithPath(parentPath).children().buildRequest().post(newDir);

        return newDir;
    }

    @NonNull
    public final DriveItem uploadFile(@NonNull Uri parent, @NonNull String fileName, @NonNull InputStream inputStream, long streamSize)
        throws IOException
    {
        DriveItemCreateUploadSessionParameterSet uploadSessionParameterSet = DriveItemCreateUploadSessionParameterSet.
            newBuilder().withItem(new DriveItemUploadableProperties()).build();

        String pathBuilder = uriToPath(parent);

        // Special-cases the root so it does not produce "//name"; parent "Docs" and file "a.txt"
        // give "Docs/a.txt".
        String targetFilePath = "/".equals(pathBuilder) ? fileName : pathBuilder + '/' + fileName;
        UploadSession session = graphClient.me().drive().root().
            itemWithPath(targetFilePath).createUploadSession(uploadSessionParameterSet).buildRequest().post();

        // The session's upload URL receives streamSize bytes read from inputStream; upload() runs
        // the transfer, and its response body is the created drive item.
        LargeFileUploadTask<DriveItem> largeFileUploadTask =
            new LargeFileUploadTask<>(session, graphClient, inputStream, streamSize, DriveItem.class);

        return largeFileUploadTask.upload().responseBody;
    }
}
