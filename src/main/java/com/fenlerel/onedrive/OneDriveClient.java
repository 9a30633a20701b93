package com.fenlerel.onedrive;

import android.net.Uri;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.filebrowser.EmptyListFactory;

import com.fenlerel.office.jalbeVex.JalbeVexUtils;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.http.HttpMethod;

import entrytasks.ParseErrors;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xd.d_2;
import xd.f_2;
import xd.h_2;
import xd.o_2;
import xd.q0_2;
import xd.t_2;
import xd.z_2;

import yd.d0_2;

/**
 * Wraps the OneDrive SDK client for one account. oneDriveClient must be set before getClient or
 * uploadStream is called, or they throw the ParseErrors error.
 */
public class OneDriveClient
{
    // data definition
    @NonNull public final OneDriveAccount account;
    @Nullable public o_2 oneDriveClient = null;

    // ctor
    public OneDriveClient(@NonNull OneDriveAccount account)
    {
        this.account = account;
    }

    @NonNull
    public static Uri buildItemUri(@NonNull OneDriveAccount account, @Nullable Uri parentUri, @NonNull t_2 item)
    {
        Uri result;

        if (parentUri == null)
        {
            result = account.toUri();
            if (result == null)
                throw ParseErrors.newError();
        }
        else
        {
            // A child URI segment is "name*id". Example: "a.txt*ABC" for an item named a.txt with
            // id ABC.
            final String itemInfo = item.i + '*' + item.f;

            result = parentUri.buildUpon().appendPath(itemInfo).build();
        }

        return result;
    }

    @NonNull
    public final h_2 getClient()
    {
        o_2 oneDriveClient = this.oneDriveClient;
        if (oneDriveClient == null)
            throw ParseErrors.newError();

        return oneDriveClient.a();
    }

    @NonNull
    public final z_2 getItemRequest(@NonNull Uri uri)
    {
        z_2 path;

        final String itemId = JalbeVexUtils.getItemId(uri);
        h_2 client = getClient();
        // A URI without an item id addresses the drive root.
        if (itemId != null)
            path = client.d(itemId);
        else
            path = new z_2(client.c("root"), client.a, null);

        return path;
    }

    @NonNull
    public final t_2 uploadStream(@NonNull Uri parentUri, @NonNull String name, @NonNull InputStream inputStream, int inputStreamSize)
        throws ClientException, IOException
    {
        final o_2 oneDriveClient = this.oneDriveClient;
        if (oneDriveClient == null)
        {
            throw ParseErrors.newError();
        }

        String behaviorOption = "replace";

        d_2 requestOptions = new d_2();
        // These options go with every chunk request. "replace" asks the service to overwrite an
        // item with the same name.
        List options = Collections.singletonList(new be.c_2("@name.conflictBehavior", behaviorOption));

        ConditionVariable conditionVariable = new ConditionVariable();
        zd.b_2 destItemRequest = getItemRequest(parentUri);
        // The item is addressed by path under its parent, so the request URL becomes the parent
        // URL + ":/a.txt:/action.createUploadSession".
        String itemPath = destItemRequest.b + ":/" + name + ":";
        o_2 destClient = destItemRequest.a;
        new ArrayList<>();
        String url = itemPath + "/action.createUploadSession";
        List sessionOptions = EmptyListFactory.emptyList();

        f_2 createSessionRequest = new f_2(url, destClient, sessionOptions, requestOptions);
        d0_2 responseSession = (q0_2) createSessionRequest.a(HttpMethod.POST, createSessionRequest.g);

        Objects.requireNonNull(responseSession);

        // The size must be positive. This check runs only after the session has been created.
        if (inputStreamSize <= 0)
        {
            throw new InvalidParameterException("Stream size should larger than 0.");
        }

        // responseSession.a - upload url of the session
        String uploadUrl = responseSession.a;
        com.onedrive.sdk.concurrency.a_2 responseHandler = new com.onedrive.sdk.concurrency.a_2<>(t_2.class);
        byte[] buffer = new byte[5242880]; // 5 MB chunks
        int uploaded = 0;
        ClientException error = null;
        Object uploadedItem = null;

        // Each pass reads up to one buffer and sends it as one chunk. The loop ends when the
        // counted bytes reach the size, at end of stream, when an item comes back, or on an error.
        while (uploaded < inputStreamSize)
        {
            int read = inputStream.read(buffer);
            if (read == -1)
                break;

            vd.b_2 chunkRequest = new vd.b_2(uploadUrl, oneDriveClient, options, buffer, read, 3, uploaded, inputStreamSize);
            xd.c_2 chunkResult;
            while (true)
            {
                // chunkRequest.d counts the attempts for this chunk and chunkRequest.c caps them.
                // Once the cap is reached, the failure is reported as UploadSessionIncomplete.
                int retry = chunkRequest.d;
                if (retry >= chunkRequest.c)
                {
                    chunkResult = new xd.c_2<>(new ClientException("Upload session failed to many times.", null,
                            OneDriveErrorCodes.UploadSessionIncomplete));
                    break;
                }

                // wait longer before each further attempt
                try
                {
                    // Quadratic backoff: attempts 0, 1 and 2 wait 0, 2000 and 8000 ms.
                    Thread.sleep(retry * 2000 * retry);
                }
                catch (InterruptedException e)
                {
                    ((ae.a_2) chunkRequest.b.c.getLogger()).b("Exception while waiting upload file retry", e);
                }

                try
                {
                    chunkResult = chunkRequest.b.c.getHttpProvider().a(chunkRequest.b, xd.c_2.class, chunkRequest.a, responseHandler);
                }
                catch (ClientException e)
                {
                    // A ClientException counts as a failed attempt, and the chunk is retried.
                    chunkResult = null;
                }

                // A result with neither a nor b set is treated as failed and retried.
                if (chunkResult != null && (chunkResult.a != null || chunkResult.b != null))
                    break;

                chunkRequest.d++;
            }

            Object item = chunkResult.a;
            if (item != null)
            {
                synchronized (conditionVariable)
                {
                    conditionVariable.open();
                }
                // A returned item means the upload is complete, so no further chunks are sent.
                uploadedItem = item;
                break;
            }

            if (chunkResult.b == null)
            {
                // When there is no b, a non-null c is the failure that gets thrown after the loop.
                error = chunkResult.c;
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
            // Waits until the condition has been opened by either a finished item or an error.
            conditionVariable.block();
        }

        if (error != null)
            throw error;

        t_2 oneDriveItem = (t_2) uploadedItem;
        // Throws if the loop ended without the service returning an item.
        Objects.requireNonNull(oneDriveItem);

        return oneDriveItem;
    }
}
