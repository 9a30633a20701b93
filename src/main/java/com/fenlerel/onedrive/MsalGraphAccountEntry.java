/*
 * Presents one Microsoft Graph DriveItem of an MSAL Graph account as a file-list entry. Size,
 * type, name and timestamp are read straight from the stored DriveItem. Rename, delete and
 * thumbnail loading run as action objects through account.tryOperation with the user-attended flag
 * set. The entry's URI is the parent URI plus the item name; it is built on first use and cached,
 * and a rename swaps in the returned DriveItem and clears that cache.
 */
package com.fenlerel.onedrive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.onedrive.DeleteFileAction;
import app.onedrive.OneDriveGraphClient;
import app.onedrive.RenameItemAction;
import app.onedrive.ThumbnailUrlFetcher;
import app.provider.BlockingTask;
import filesource.AccountFileEntry;

import com.microsoft.graph.models.DriveItem;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;

public class MsalGraphAccountEntry extends BaseEntry implements AccountFileEntry
{
    //constants
    public static final int NONE = 0;

    //data definition
    @NonNull private final MsalGraphAccount account;
    @NonNull private final Uri parentUri;
    @NonNull private DriveItem driveItem;

    @Deprecated private Uri uri; //cached


    //ctor
    public MsalGraphAccountEntry(@NonNull MsalGraphAccount account, @NonNull Uri parentUri, @NonNull DriveItem driveItem)
    {
        super();
        this.account = account;
        this.parentUri = parentUri;
        this.driveItem = driveItem;
    }


    @Override
    public long getSize()
    {
        // Folders report -1 instead of a byte count.
        return isDirectory() ? -1 : driveItem.size;
    }

    @Override
    public boolean isDirectory()
    {
        return (driveItem.folder != null);
    }

    @Override
    public boolean isDeletable()
    {
        return true;
    }

    @Override
    public boolean isVersioned()
    {
        return true;
    }

    @RequiresApi(26)
    @Override
    public long getTimestamp()
    {
        // A missing modification time gives 0; otherwise epoch seconds are turned into
        // milliseconds, so 5 seconds yield 5000.
        OffsetDateTime offsetDt = driveItem.lastModifiedDateTime;

        long seconds = ((offsetDt!=null) ? offsetDt.toEpochSecond() : 0);
        long millis = ((seconds>0) ? (seconds * 1000) : (seconds));
        return millis;
    }

    @Override
    public boolean isVisible()
    {
        return !isDirectory();
    }

    @Override
    public boolean isShareable()
    {
        return true;
    }

    @Override
    public @NonNull Uri getUri()
    {
        // Reads the cache once into a local so the null check and the return see the same value.
        Uri theUri = this.uri;
        if (theUri == null)
        {
            theUri = parentUri.buildUpon().appendPath(driveItem.name).build();
            this.uri = theUri;
        }
        return theUri;
    }

    @Override
    public String getFileName()
    {
        return driveItem.name;
    }

    @Override
    public void renameInSource(String newName)
        throws Throwable
    {
        // RenameItemAction returns the renamed item, which replaces the stored one. The cached URI is
        // reset so the next getUri uses the new name.
        driveItem = BlockingTask.runAndWait(() -> account.tryOperation(true, new RenameItemAction(this, newName)));
        uri = null; //invalidate
    }

    /**
     * Fetches a child item by name through runOperation; any failure, checked or not, leaves
     * through sneakyThrow, so the method declares no exceptions.
     */
    public static DriveItem fetchDriveItem(MsalGraphAccountEntry msalGraphAccountEntry, String name)
    {
        try
        {
            // The child is looked up by path: the Graph path of this entry's own URI with the
            // given name appended.
            String path = OneDriveGraphClient.uriToPath(msalGraphAccountEntry.getUri()) + '/' + name;
            DriveItem driveItem = msalGraphAccountEntry.account.runOperation(true,
                    (app.jalbevex.tasks.ClientOperation<DriveItem, OneDriveGraphClient>) client ->
                            client.client.me().drive().root().itemWithPath(path).buildRequest().get());

            return driveItem;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void performDelete()
        throws IOException
    {
        // Deletes the item.
        final boolean isUserAttended = true;
        final DeleteFileAction task = new DeleteFileAction(this);

        // Runs DeleteFileAction through the account; an IOException from tryOperation propagates
        // to the caller.
        account.tryOperation(isUserAttended, task);
    }

    @Override
    public Bitmap loadThumbnail(int w, int h)
    {
        Bitmap bmp = null;

        try
        {
            final boolean isUserAttended = true;
            ThumbnailUrlFetcher thumbLoader = new ThumbnailUrlFetcher(this, w, h);
            // Asks ThumbnailUrlFetcher for a w by h image; an IOException leaves bmp null, so
            // callers get null rather than an exception.
            bmp = account.tryOperation(isUserAttended, thumbLoader);
        } catch (IOException e)
        {
            String name = driveItem.name;
        }

        return bmp;
    }

    @Override
    public InputStream openRawInputStream()
        throws IOException
    {
        Uri uri = getUri();
        // The stream is opened through AccountMethods by this entry's URI rather than from the
        // stored DriveItem.
        InputStream inputStream = AccountMethods.get().openInputStream(uri, null);

        return inputStream;
    }

    @Override
    public @Nullable ParcelFileDescriptor openFileDescriptor(@Nullable String mode, boolean isOnlineDoc)
        throws IOException
    {
        return openReadDescriptor(mode, isOnlineDoc);
    }

    @Override
    public @NonNull BaseAccount getAccount()
    {
        return account;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased at runtime, so any Throwable is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }
}
