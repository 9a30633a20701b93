/*
 * Uploads an input stream to a OneDrive folder through an upload session. uploadFile resolves the
 * target with resolveItem and POSTs a createUploadSession request under it. It then PUTs the
 * stream in chunks of up to 5 MiB to the URL the session returns, each chunk with a Content-Range
 * header. The client field is shared state: getRequestBuilder, resolveItem and uploadFile each
 * throw IllegalStateException while it is null, so it has to be assigned first. buildItemUri is a
 * separate static helper that forms an item URI from an account and a folder URI.
 */
package com.fenlerel.onedrive;

import R6.M_2;
import R6.h;
import R6.n_2;
import R6.r_2;
import R6.w_2;

import S6.E_2;

import V6.c;

import cloud.OneDriveUriUtils;

import android.net.Uri;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.http.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OneDriveUploader {

    /**
     * Null after construction; every lookup and upload goes through it, so it must be set before
     * any of them.
     */
    @Nullable
    public n_2 client = null;


    @NonNull
    public final OneDriveAccount account;

    public OneDriveUploader(@NonNull final OneDriveAccount account) {
        this.account = account;
    }

    /**
     * With no folder, the account's own URI is returned, and a null account URI throws
     * IllegalStateException. Otherwise one path segment, made of file.i, an asterisk and file.f,
     * is appended to the folder URI.
     */
    @NonNull
    public static Uri buildItemUri(@NonNull final OneDriveAccount account, @Nullable final Uri folderUri,
                                           @NonNull final r_2 file) {

        if (folderUri == null)
        {
            final Uri uri = account.toUri();
            if (uri == null)
            {
                Debug.wtf();
                throw new IllegalStateException();
            }
            return uri;
        }

        final String name = file.i + "*" + file.f;
        return folderUri.buildUpon().appendPath(name).build();
    }

    @NonNull
    public final
    h getRequestBuilder() {
        if (client == null) {
            Debug.wtf();
            throw new IllegalStateException();
        }

        return client.a();
    }

    /**
     * The folder's path with wildcards removed addresses the item; when that path comes back null,
     * the item named "root" is used instead.
     */
    @NonNull
    public final w_2 resolveItem(@NonNull final Uri folder)
    {
        final String path = OneDriveUriUtils.getWildcardFreePath(folder);
        final h r = getRequestBuilder();

        if (path != null) {
            w_2 b = r.c(path);
            return b;
        }
        else {
            // default path
            w_2 b = new w_2(r.b("root"), r.a, null);
            return b;
        }
    }

    /**
     * Returns field a of the first chunk result that carries one, and throws the ClientException
     * of a result that has neither a nor b set.
     */
    @NonNull
    public final r_2 uploadFile(@NonNull final Uri folder, @NonNull final String newFile,
                                           @NonNull final InputStream inputStream, final int streamSize)
            throws ClientException, IOException {

        if (client == null) {
            Debug.wtf();
            throw new IllegalStateException();
        }

        final R6.d newItem = new R6.d();

        // Create an empty upload session
        // This operation does not upload session, but create it.
        final List options = Collections.singletonList(new c("@name.conflictBehavior", "replace"));

        final ConditionVariable complete = new ConditionVariable();

        T6.c target = resolveItem(folder);

        // Adds the new name in the colon-delimited path form, so for newFile "a.txt" the request
        // path ends in ":/a.txt:/action.createUploadSession".
        final String name = target.b + ":/"  + newFile + ":";
        final List sessionOptions = Collections.unmodifiableList(new ArrayList<>());
        final R6.f sessionRequest = new R6.f(name + "/action.createUploadSession", target.a,
                sessionOptions, newItem);
        // Field a of the session response is the URL that every chunk is sent to.
        E_2 up = (M_2) sessionRequest.a(HttpMethod.POST, sessionRequest.g);

        final int fullStreamLength = streamSize;

        // Start upload session.

        if (fullStreamLength <= 0) {
            // Sizes of zero or less are rejected here, after the session has already been
            // requested.
            throw new InvalidParameterException("Stream size should larger than 0.");
        }

        final String url = up.a;
        final P6.c handler = new P6.c<>();

        Object u = null;
        ClientException clientException = null;
        int maxRetry = 3;
        final byte[] buffer = new byte[5 * 1024 * 1024];
        int startingPosition = 0;
        int uploadCount = -1;

        loop: while (startingPosition < fullStreamLength) {

            // Got the next chunk.
            uploadCount = inputStream.read(buffer);

            // If the stream ends before streamSize bytes have been read, the loop ends with no
            // final result and u stays null.
            if (uploadCount == -1)
                break ;

            // The copy is sized to the bytes actually read, so a short last read sends no leftover
            // bytes from the chunk before it.
            final byte[] temp = new byte[uploadCount];
            System.arraycopy(buffer, 0, temp, 0, uploadCount);

            // The replace conflict option built above goes with every chunk request, asking the
            // service to overwrite an existing item of the same name.
            final T6.b_2 request = new P6.b_2(url, client, options, R6.c.class);
            request.a = HttpMethod.PUT;

            final int end = startingPosition + temp.length;

            // Ranges are inclusive. For a 12582912-byte stream read in full 5 MiB buffers, the
            // ranges are 0-5242879, 5242880-10485759 and 10485760-12582911, each out of 12582912.
            request.addHeader(
                    "Content-Range",
                    String.format("bytes %1$d-%2$d/%3$d",
                            startingPosition,
                            end - 1,
                            fullStreamLength));

            startingPosition = end;

            // Upload segments.
            // Might be failed, so we give it three times chances.
            R6.c result = null;
            boolean succeeded = false;

            for (int i = 0; i < maxRetry; ++i) {
                try {
                    // The wait grows with the square of the attempt: none before the first try, 2
                    // s before the second and 8 s before the third. An interrupt is only logged,
                    // and the attempt goes ahead.
                    Thread.sleep(2000 * i * i);
                } catch (InterruptedException e) {
                    ((U6.a_2) client.getLogger()).a("Exception while waiting upload file retry", e);
                }

                try {
                    // A ClientException from the provider is treated like an empty result and
                    // counts as a failed attempt.
                    result = client.getHttpProvider().a(request, R6.c.class, temp, handler);
                } catch (ClientException e) {
                    result = null;
                }

                // A result counts as success when it carries either a or b, not only the final
                // one.
                if (result != null && (result.a != null || result.b != null)) {
                    // Succeed.
                    succeeded = true;
                    break;
                }
            }


            if (!succeeded) {

                // After three failed attempts, the chunk's result becomes one built with a
                // ClientException carrying the UploadSessionIncomplete code.
                result = new R6.c<>(new ClientException("Upload session failed to many times."
                        , null
                        , OneDriveErrorCodes.UploadSessionIncomplete));
            }

            if (result.a != null) {
                synchronized (complete) {
                    u = result.a;
                    complete.open();
                    break loop;
                }
            }

            // With b set and a null, the loop moves on to the next chunk.
            if (result.a == null && result.b == null) {
                clientException = result.c;
                if (clientException != null) {
                    synchronized (complete) {
                        complete.open();
                        break loop;
                    }
                }
            }
        }

        // Opening right before block means block returns at once on every path.
        synchronized (complete) {
            complete.open();
            complete.block();
        }


        if (clientException != null) {
            throw clientException;
        }

        return (r_2) u;
    }
}
