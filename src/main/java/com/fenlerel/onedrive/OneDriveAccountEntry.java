/*
 * Presents one item of the OneDrive SDK as a file-list entry, keyed on the item's id. A null
 * parent URI marks the account's root entry, which then reports itself as not deletable, not
 * versioned and not shareable. The URI is built by OneDriveClient.buildItemUri at construction and
 * rebuilt after a rename, because it embeds the item name. Network work is written as
 * ClientOperation code that receives a OneDriveClient from _account.tryOperation and addresses the
 * item by id through getDriveItem.
 */
package com.fenlerel.onedrive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.provider.BlockingTask;
import filesource.AccountFileEntry;

import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.JalbeVexUtils;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemRequestBuilder;
import com.onedrive.sdk.extensions.ItemStreamRequest;
import com.onedrive.sdk.extensions.Thumbnail;
import com.onedrive.sdk.extensions.ThumbnailSet;
import com.onedrive.sdk.extensions.ThumbnailSetCollectionPage;
import com.onedrive.sdk.extensions.ThumbnailSetCollectionRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneDriveAccountEntry extends BaseEntry implements AccountFileEntry
{
    @NonNull final private OneDriveAccount _account;
    @Nullable final private Uri _parentUri;
    @NonNull private Item _driveItem;
    /**
     * Kept in step with _driveItem; renameInSource rebuilds it after replacing the item.
     */
    @NonNull private Uri _uri;

    public OneDriveAccountEntry(@NonNull OneDriveAccount account, @Nullable Uri parent, @NonNull Item item)
    {
        _account = account;
        _parentUri = parent;
        _driveItem = item;
        _uri = OneDriveClient.buildItemUri(account, parent, item);
    }

    @Override
    public long getSize()
    {
        final Long size = _driveItem.size;
        // A missing size becomes -1, the same value a folder reports.
        final long verifiedSize = size != null ? size.longValue() : -1;
        return isDirectory() ? -1 : verifiedSize;
    }

    @Override
    public boolean isDirectory()
    {
        return (_driveItem.folder != null);
    }

    @Override
    public boolean isDeletable()
    {
        return _parentUri != null;
    }

    @Override
    public boolean isVersioned()
    {
        return _parentUri != null;
    }

    @Override
    public long getTimestamp()
    {
        // The SDK gives the modification time as a Calendar, which is converted here to epoch
        // milliseconds.
        return _driveItem.lastModifiedDateTime.getTimeInMillis();
    }

    @Override
    public boolean isVisible()
    {
        return !isDirectory();
    }

    @Override
    public boolean isShareable()
    {
        return _parentUri != null;
    }

    @Override
    public @NonNull Uri getUri()
    {
        return _uri;
    }

    @Override
    public String getFileName()
    {
        return _driveItem.name;
    }

    @Override
    public void renameInSource(String newName)
        throws Throwable
    {
        // renameDriveItem patches the name on the server and returns the updated item, which
        // replaces the stored one. The URI is then rebuilt because its last segment is name*id, so
        // renaming a.txt with id X to b.txt turns a.txt*X into b.txt*X.
        _driveItem = BlockingTask.runAndWait(() -> _account.tryOperation(true, client -> renameDriveItem(this, newName, client)));
        _uri = OneDriveClient.buildItemUri(_account, _parentUri, _driveItem);
    }

    @Override
    public String getItemId()
    {
        return _driveItem.id;
    }

    @Override
    public void performDelete()
        throws IOException
    {
        // Deletes the item.
        _account.tryOperation(true, client -> {
            Item driveItem = getDriveItem(OneDriveAccountEntry.this);

            // Deletes by item id; the operation yields null because its type requires a result.
            client.getClient().getItems(driveItem.id).buildRequest().delete();
            return null;
        });
    }

    @Override
    public Bitmap loadThumbnail(final int width, final int height)
    {
        app.jalbevex.tasks.ClientOperation<Bitmap, OneDriveClient> getThumbnailTask = new app.jalbevex.tasks.ClientOperation<Bitmap, OneDriveClient>() {
            @Override
            public Bitmap execute(OneDriveClient client) throws Throwable
            {
                Item driveItem = getDriveItem(OneDriveAccountEntry.this);
                // The custom size name puts height first: width 200 and height 100 give
                // c100x200_Crop.
                String thumbnailSize = "c" + height + "x" + width + "_Crop";

                // item info request doesn't include thumbnails, so we need to make a separate request here.
                ItemRequestBuilder itemRequest = client.getClient().getItems(driveItem.id);
                String thumbnailsUrl = itemRequest.getRequestUrlWithAdditionalSegment("thumbnails");
                IOneDriveClient root = itemRequest.getClient();
                List options = Collections.emptyList();
                // Requests items/{id}/thumbnails, selecting only the custom size.
                ThumbnailSetCollectionRequest request = new ThumbnailSetCollectionRequest(thumbnailsUrl, root, options);
                request.select(thumbnailSize);
                ThumbnailSetCollectionPage thumbnailsPage = request.get();
                if (thumbnailsPage.getNextPage() != null)
                {
                    // only the first page is used
                    IOneDriveClient nextPageRoot = request.getClient();
                    new ArrayList<>();
                }
                List thumbnails = Collections.unmodifiableList(thumbnailsPage.getCurrentPage());
                ThumbnailSet thumbnail = (thumbnails != null && thumbnails.size() > 0) ? (ThumbnailSet) thumbnails.get(0) : null;
                // Only the first thumbnail set is used. Its raw JSON property named after the size
                // is deserialized as a Thumbnail, and a missing set or property leaves the URL
                // null.
                Thumbnail thumbnailSet = (thumbnail != null && thumbnail.getRawObject().has(thumbnailSize))
                    ? thumbnail.getSerializer().deserializeObject(thumbnail.getRawObject().get(thumbnailSize).toString(), Thumbnail.class)
                    : null;
                String url = thumbnailSet != null ? thumbnailSet.url : null;

                return JalbeVexUtils.loadBitmap(url);
            }
        };

        Bitmap bmp = null;
        try {
            // An IOException from the operation is swallowed, and the method returns null.
            bmp = _account.tryOperation(true, getThumbnailTask);
        } catch (IOException e) {
            String name = _driveItem.name;
        }

        return bmp;
    }

    @Override
    public InputStream openRawInputStream() throws IOException
    {
        app.jalbevex.tasks.ClientOperation<InputStream, OneDriveClient> task = new app.jalbevex.tasks.ClientOperation<InputStream, OneDriveClient>()
        {
            @Override
            public InputStream execute(OneDriveClient client) throws Throwable
            {
                Item driveItem = getDriveItem(OneDriveAccountEntry.this);

                ItemRequestBuilder path = client.getClient().getItems(driveItem.id);
                // The stream comes from the item's content segment, items/{id}/content, fetched
                // with a GET.
                String stream = path.getRequestUrlWithAdditionalSegment("content");
                IOneDriveClient root = path.getClient();
                List options = Collections.emptyList();

                return new ItemStreamRequest(stream, root, options).get();
            }
        };

        boolean isUserAttendedResult = true;
        return _account.tryOperation(isUserAttendedResult, task);
    }

    @Override
    public @Nullable ParcelFileDescriptor openFileDescriptor(@Nullable String mode, boolean isOnlineDoc)
        throws IOException
    {
        return openReadDescriptor(mode, isOnlineDoc);
    }

    @Override
    public BaseAccount getAccount()
    {
        return _account;
    }

    /**
     * Returns the locally stored item without any request; the client operations above use it for
     * the id.
     */
    public static Item getDriveItem(OneDriveAccountEntry oneDriveAccountEntry)
    {
        return oneDriveAccountEntry._driveItem;
    }

    /**
     * Fetches a fresh copy of an item by id through runOperation; failures are rethrown unchecked
     * by sneakyThrow.
     */
    public static Item fetchDriveItem(OneDriveAccountEntry oneDriveAccountEntry, String itemId)
    {
        try
        {
            Item driveItem = oneDriveAccountEntry._account.runOperation(true,
                    (app.jalbevex.tasks.ClientOperation<Item, OneDriveClient>) client -> client.getClient().getItems(itemId).buildRequest().get());

            return driveItem;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs inside a tryOperation callback with the supplied client, and the PATCH body carries
     * only the new name. A NameAlreadyExists error becomes a FileAlreadyExistsException that
     * records whether the entry is a folder and the name that clashed. Every other ClientException
     * is rethrown as is, and sneakyThrow lets the method declare nothing.
     */
    public static Item renameDriveItem(OneDriveAccountEntry oneDriveAccountEntry, String newName, OneDriveClient client)
    {
        try
        {
            Item result;
            Item driveItem = getDriveItem(oneDriveAccountEntry);

            try
            {
                //rename onedrive item
                final String id = driveItem.id;
                Item newItem = new Item();

                newItem.name = newName;
                result = client.getClient().getItems(id).buildRequest().patch(newItem);
            }
            catch (ClientException e)
            {
                if (e.isError(OneDriveErrorCodes.NameAlreadyExists))
                {
                    boolean isFolder = oneDriveAccountEntry.isDirectory();

                    FileAlreadyExistsException fileExistsException = new FileAlreadyExistsException(isFolder, e);
                    fileExistsException.setFileName(newName);

                    throw fileExistsException;
                }

                throw e;
            }

            return result;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased, so the original Throwable is thrown unchanged; the return type only
        // lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
