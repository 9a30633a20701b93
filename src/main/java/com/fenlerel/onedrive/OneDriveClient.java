/*
 * Holds an SDK client for one OneDrive account and provides sign-in, item URIs, request builders
 * and chunked uploads. The authenticator lambda reads account.accessToken each time it is invoked
 * rather than copying it at construction. getItemRequest asks JalbeVexUtils.getItemId for an id in
 * a URI and falls back to the drive root when there is none. uploadStream creates an upload
 * session for parent:/name: and feeds the stream in 5 MB chunks until an item, an error or the end
 * of the stream stops it.
 */
package com.fenlerel.onedrive;

import android.app.Activity;
import android.net.Uri;
import android.os.ConditionVariable;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import app.jalbevex.tasks.OneDriveCallback;
import com.fenlerel.office.AccountAuthActivity;
import sdkcallback.ResultCallback;
import sdkrequest.PendingRequest;

import com.fenlerel.office.jalbeVex.JalbeVexUtils;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import support.ParseErrors;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.onedrive.sdk.concurrency.ChunkedUploadResponseHandler;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.extensions.ChunkedUploadRequest;
import com.onedrive.sdk.extensions.ChunkedUploadResult;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.CreateSessionRequest;
import com.onedrive.sdk.extensions.DriveRequestBuilder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemRequestBuilder;
import com.onedrive.sdk.extensions.UploadSession;
import com.onedrive.sdk.options.QueryOption;

public class OneDriveClient
{
    // data definition
    @NonNull public final OneDriveAccount account;
    @Nullable public IOneDriveClient oneDriveClient = null;

    // ctor
    public OneDriveClient(@NonNull OneDriveAccount account)
    {
        this.account = account;
        // The SDK client calls with the access token of the account's sign-in.
        oneDriveClient = new com.onedrive.sdk.extensions.OneDriveClient.Builder()
                .fromConfig(DefaultClientConfig.createWithAuthenticator(() -> account.accessToken)).buildClient();
    }

    /**
     * Signs the account in (a Microsoft account sign-in on the given screen, which must be the
     * AccountAuthActivity); the account hears the outcome through completeRequest.
     */
    @MainThread
    public static void login(@NonNull OneDriveAccount account, @NonNull Activity activity, boolean silent) {
        // The pending request carries the activity and the silent flag to OneDriveCallback. On
        // success the token is stored on the request before onSuccess runs, and a missing token
        // becomes a ClientException with code GeneralException wrapping the sign-in error.
        PendingRequest request = new PendingRequest(activity, silent);
        ResultCallback callback = new OneDriveCallback(account, request);
        new AccountAuthActivity.MicrosoftSignIn(AccountAuthActivity.MicrosoftSignIn.ONEDRIVE_SCOPES)
                .show((AccountAuthActivity) activity, account.getName(), (token, error) -> {
                    if (token == null) {
                        callback.onFailure(new ClientException("OneDrive sign-in failed", error,
                                OneDriveErrorCodes.GeneralException));
                    } else {
                        request.accessToken = token;
                        callback.onSuccess(token);
                    }
                });
    }

    @NonNull
    public static Uri buildItemUri(@NonNull OneDriveAccount account, @Nullable Uri parentUri, @NonNull Item item)
    {
        Uri result;

        // A null parent means the account's root entry, whose URI is the account URI; a child's
        // segment is name*id, so item a.txt with id X under P becomes P/a.txt*X.
        if (parentUri == null)
        {
            result = account.toUri();
            if (result == null)
                throw ParseErrors.create();
        }
        else
        {
            final String itemInfo = item.name + '*' + item.id;

            result = parentUri.buildUpon().appendPath(itemInfo).build();
        }

        return result;
    }

    @NonNull
    public final DriveRequestBuilder getClient()
    {
        // Reads the field once into a local so the check and the call use the same reference; a
        // null client raises the ParseErrors exception.
        IOneDriveClient oneDriveClient = this.oneDriveClient;
        if (oneDriveClient == null)
            throw ParseErrors.create();

        return oneDriveClient.getDrive();
    }

    @NonNull
    public final ItemRequestBuilder getItemRequest(@NonNull Uri uri)
    {
        ItemRequestBuilder path;

        final String itemId = JalbeVexUtils.getItemId(uri);
        DriveRequestBuilder client = getClient();
        if (itemId != null)
            path = client.getItems(itemId);
        else
            path = client.getRoot();

        return path;
    }

    @NonNull
    public final Item uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream inputStream, int inputStreamSize)
        throws ClientException, IOException
    {
        final IOneDriveClient oneDriveClient = this.oneDriveClient;
        if (oneDriveClient == null)
        {
            throw ParseErrors.create();
        }

        // A file already at the target name is replaced. The option travels on each chunk request,
        // while the session request gets an empty option list.
        String behaviorOption = "replace";

        ChunkedUploadSessionDescriptor requestOptions = new ChunkedUploadSessionDescriptor();
        List options = Collections.singletonList(new QueryOption("@name.conflictBehavior", behaviorOption));

        ConditionVariable conditionVariable = new ConditionVariable();
        ItemRequestBuilder destItemRequest = getItemRequest(parentUri);
        // Addresses the child by path under the parent item, giving for example
        // .../items/P:/a.txt: followed by /action.createUploadSession.
        String itemPath = destItemRequest.getRequestUrl() + ":/" + name + ":";
        IOneDriveClient destClient = destItemRequest.getClient();
        new ArrayList<>();
        String url = itemPath + "/action.createUploadSession";
        List sessionOptions = Collections.emptyList();

        CreateSessionRequest createSessionRequest = new CreateSessionRequest(url, destClient, sessionOptions, requestOptions);
        UploadSession responseSession = createSessionRequest.post();

        Objects.requireNonNull(responseSession);

        // Sizes of zero or less are refused, since the loop bound and each chunk's range depend on
        // the total.
        if (inputStreamSize <= 0)
        {
            throw new InvalidParameterException("Stream size should larger than 0.");
        }

        // upload url of the session
        String uploadUrl = responseSession.uploadUrl;
        // One handler parses every chunk response into an Item result.
        ChunkedUploadResponseHandler<Item> responseHandler = new ChunkedUploadResponseHandler<>(Item.class);
        byte[] buffer = new byte[5242880]; // 5 MB chunks
        int uploaded = 0;
        ClientException error = null;
        Object uploadedItem = null;

        while (uploaded < inputStreamSize)
        {
            // Each pass sends what one read returned, at offset uploaded. If every read fills the
            // buffer, a 12 MB stream goes out as 5, 5 and 2 MB chunks at offsets 0, 5242880 and
            // 10485760; the loop also ends when the stream reports end of data.
            int read = inputStream.read(buffer);
            if (read == -1)
                break;

            // The buffer is reused for each chunk, and read bounds how much of it this chunk
            // sends.
            ChunkedUploadRequest chunkRequest = new ChunkedUploadRequest(uploadUrl, oneDriveClient, options, buffer, read, 3, uploaded, inputStreamSize);
            // Up to 3 attempts for this chunk, waiting 0, 2000 and 8000 ms before them; a ClientException
            // or a result with neither item nor session counts as a failed attempt. Once the cap is
            // reached, the failure is reported as UploadSessionIncomplete.
            ChunkedUploadResult<Item> chunkResult = chunkRequest.upload(responseHandler);

            Object item = chunkResult.getItem();
            // A returned item means the service has the whole file, so the loop stops at once.
            if (item != null)
            {
                synchronized (conditionVariable)
                {
                    conditionVariable.open();
                }
                uploadedItem = item;
                break;
            }

            // A result with a session but no item means more chunks are expected; with neither a
            // session nor an error the loop also carries on.
            if (chunkResult.getSession() == null)
            {
                // When there is no session, a non-null error is the failure that gets thrown after the loop.
                error = chunkResult.getError();
                if (error != null)
                {
                    synchronized (conditionVariable)
                    {
                        conditionVariable.open();
                    }
                    break;
                }
            }

            uploaded += read;
        }

        synchronized (conditionVariable)
        {
            // Opened here too, so a stream that ends early does not wait forever.
            conditionVariable.open();
            conditionVariable.block();
        }

        // A stored chunk error is thrown first; otherwise the item must have arrived, and
        // requireNonNull throws NullPointerException when the stream ended before it did.
        if (error != null)
            throw error;

        Item oneDriveItem = (Item) uploadedItem;
        Objects.requireNonNull(oneDriveItem);

        return oneDriveItem;
    }
}
