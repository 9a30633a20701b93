package com.fenlerel.onedrive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.AccountListItem;
import app.filebrowser.EmptyListFactory;

import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.filesList.FileAlreadyExistsException;
import com.fenlerel.office.jalbeVex.JalbeVexUtils;
import com.fenlerel.office.jalbeVex.accounts.AccountTask;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.fenlerel.provider.TaskExecutor;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.http.HttpMethod;

import entrytasks.DriveItemTask;

import providertasks.RenameTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xd.n0_2;
import xd.o0_2;
import xd.o_2;
import xd.p0_2;
import xd.t_2;

import yd.a0_2;
import yd.b0_2;
import yd.c0_2;

/**
 * Entry wrapping a OneDrive SDK item. A null parent URI marks the account root: the root cannot be
 * deleted, moved or renamed, and its URI is the account URI.
 */
public class OneDriveAccountEntry extends BaseEntry implements AccountListItem
{
    @NonNull final private OneDriveAccount _account;
    @Nullable final private Uri _parentUri;
    @NonNull private t_2 _driveItem;
    @NonNull private Uri _uri;

    public OneDriveAccountEntry(@NonNull OneDriveAccount account, @Nullable Uri parent, @NonNull t_2 item)
    {
        _account = account;
        _parentUri = parent;
        _driveItem = item;
        // The URI is computed once here. It embeds the item's name and id, so it must be rebuilt
        // whenever _driveItem is replaced.
        _uri = OneDriveClient.buildItemUri(account, parent, item);
    }

    @Override
    public long getRawSize()
    {
        final Long size = _driveItem.k;
        // A missing size gives -1, the same value folders report.
        final long verifiedSize = size != null ? size.longValue() : -1;
        return isDirectory() ? -1 : verifiedSize;
    }

    @Override
    public boolean isDirectory()
    {
        return (_driveItem.q != null);
    }

    @Override
    public boolean canDelete()
    {
        // Only items with a parent, meaning not the account root, can be deleted.
        return _parentUri != null;
    }

    @Override
    public boolean canMove()
    {
        return _parentUri != null;
    }

    @Override
    public long getTimestamp()
    {
        return _driveItem.h.getTimeInMillis();
    }

    @Override
    public boolean isRestricted()
    {
        return !isDirectory();
    }

    @Override
    public boolean canRename()
    {
        return _parentUri != null;
    }

    @Override
    public @NonNull Uri getUri()
    {
        return _uri;
    }

    @Override
    public String getName()
    {
        return _driveItem.i;
    }

    @Override
    public void applyRename(String newName)
        throws Throwable
    {
        // The renamed item comes back from the task. The URI is rebuilt at once because it
        // contains the name.
        _driveItem = (t_2) TaskExecutor.execute(new RenameTask(this, newName));
        _uri = OneDriveClient.buildItemUri(_account, _parentUri, _driveItem);
    }

    @Override
    public String getThumbnailUrl()
    {
        return _driveItem.f;
    }

    @Override
    public void loadContent()
        throws IOException
    {
        AccountTask task = new AccountTask() {
            @Override
            public Object run(Object arg)
                throws Throwable
            {
                OneDriveClient client = (OneDriveClient) arg;
                t_2 driveItem = getDriveItem(OneDriveAccountEntry.this);

                client.getClient().d(driveItem.f).d().a(HttpMethod.DELETE, null);
                return null;
            }
        };

        _account.runTask(true, task);
    }

    @Override
    public Bitmap createThumbnail(final int width, final int height)
    {
        AccountTask getThumbnailTask = new AccountTask() {
            @Override
            public Object run(Object arg) throws Throwable
            {
                OneDriveClient client = (OneDriveClient)arg;
                t_2 driveItem = getDriveItem(OneDriveAccountEntry.this);
                // The height comes before the width. Example: width 200 and height 100 give
                // "c100x200_Crop".
                String thumbnailSize = "c" + height + "x" + width + "_Crop";

                // item info request doesn't include thumbnails, so we need to make a separate request here.
                zd.b_2 itemRequest = client.getClient().d(driveItem.f);
                String thumbnailsUrl = itemRequest.c("thumbnails");
                o_2 root = itemRequest.a;
                List options = EmptyListFactory.emptyList();
                com.onedrive.sdk.http.a_2 request = new p0_2(thumbnailsUrl, root, options);
                // The select option limits the response to this one custom size.
                request.a.e.add(new be.c_2("select", thumbnailSize));
                c0_2 thumbnailsPage = (c0_2) request.a();
                if (thumbnailsPage.b != null)
                {
                    // only the first page is used
                    o_2 nextPageRoot = request.a.c;
                    new ArrayList<>();
                }
                List thumbnails = Collections.unmodifiableList(thumbnailsPage.a);
                // An empty page, or a thumbnail lacking the requested size, leaves url null.
                b0_2 thumbnail = (thumbnails != null && thumbnails.size() > 0) ? (o0_2) thumbnails.get(0) : null;
                a0_2 thumbnailSet = (thumbnail != null && thumbnail.f.has(thumbnailSize))
                    ? (n0_2) thumbnail.g.l(thumbnail.f.get(thumbnailSize).toString(), n0_2.class)
                    : null;
                String url = thumbnailSet != null ? thumbnailSet.b : null;

                return JalbeVexUtils.loadBitmap(url);
            }
        };

        Bitmap bmp = null;
        try {
            // An IOException from the task makes this method return null.
            bmp = _account.runTask(true,getThumbnailTask);
        } catch (IOException e) {
            String name = _driveItem.i;
        }

        return bmp;
    }

    @Override
    public InputStream getContentStream() throws IOException
    {
        AccountTask task = new AccountTask()
        {
            @Override
            public Object run(Object arg) throws Throwable
            {
                OneDriveClient client = (OneDriveClient) arg;
                // The stream is read from the item's "content" endpoint, addressed by its id.
                t_2 driveItem = getDriveItem(OneDriveAccountEntry.this);

                zd.b_2 path = client.getClient().d(driveItem.f);
                String stream = path.c("content");
                o_2 root = path.a;
                List options = EmptyListFactory.emptyList();

                InputStream result = new xd.a0_2(stream, root, options).a();
                return result;
            }
        };

        boolean isUserAttendedResult = true;
        InputStream result = _account.runTask(isUserAttendedResult, task);
        return result;
    }

    @Override
    public @Nullable ParcelFileDescriptor openDescriptor(@Nullable String mode, boolean isOnlineDoc)
        throws IOException
    {
        return openReadPipe(mode, isOnlineDoc);
    }

    @Override
    public BaseAccount getAccount()
    {
        return _account;
    }

    /**
     * Returns the cached item without any network request.
     */
    public static t_2 getDriveItem(OneDriveAccountEntry oneDriveAccountEntry)
    {
        return oneDriveAccountEntry._driveItem;
    }

    /**
     * Fetches the item with itemId through the account as a user-attended task. Failures propagate
     * unwrapped.
     */
    public static t_2 fetchDriveItem(OneDriveAccountEntry oneDriveAccountEntry, String itemId)
    {
        try
        {
            t_2 driveItem = oneDriveAccountEntry._account.runTask(true, new DriveItemTask(oneDriveAccountEntry, itemId));

            return driveItem;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * Renames by sending a PATCH whose body holds only the new name, and returns the item the
     * server sends back.
     */
    public static t_2 renameDriveItem(OneDriveAccountEntry oneDriveAccountEntry, String newName, OneDriveClient client)
    {
        try
        {
            t_2 result;
            t_2 driveItem = getDriveItem(oneDriveAccountEntry);

            try
            {
                //rename onedrive item
                final String id = driveItem.f;
                t_2 newItem = new t_2();

                newItem.i = newName;
                result = (t_2) client.getClient().d(id).d().a(HttpMethod.PATCH, newItem);
            }
            catch (ClientException e)
            {
                // A name clash becomes a FileAlreadyExistsException carrying the folder flag and
                // the attempted name. Other client errors are rethrown as they are.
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
        throw (T) thrown;
    }
}
