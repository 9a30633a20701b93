/*
 * Uploads a local file into a Box folder and returns the created file as an account entry. execute
 * takes a BoxApiHelper as its argument, works out the target folder from the parent of the stored
 * uri, and streams the file, optionally through a progress-reporting wrapper. The stream is closed
 * whether or not the upload succeeds.
 */
package app.accounts;

import android.net.Uri;

import com.fenlerel.box.BoxApiHelper;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.AccountMethods;
import app.util.IoUtils;
import accounts.UriPaths;
import app.jalbevex.tasks.ClientOperation;
import com.fenlerel.box.BoxAccountEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class BoxFileUploader implements ClientOperation
{
    public final Uri uri;
    public final File file;
    public final ProgressNotificationInputStream.ProgressListener progressListener;

    public BoxFileUploader(Uri uri, File file, ProgressNotificationInputStream.ProgressListener progressListener)
    {
        this.uri = uri;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public final Object execute(Object o) throws BoxException, IOException
    {
        Uri accountFile = uri;
        File file = this.file;
        ProgressNotificationInputStream.ProgressListener progressListener = this.progressListener;
        BoxApiHelper boxApi = (BoxApiHelper)o;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(boxApi);

        Uri boxUri = BoxApiHelper.getParentUri(accountFile);
        // A uri whose parent cannot be resolved fails with IllegalArgumentException after
        // Debug.assertNow is called.
        if (boxUri == null)
        {
            Debug.assertNow();
            throw new IllegalArgumentException();
        }

        // When the parent uri carries no id after a wildcard, "0" is used, which is the id Box
        // gives the root folder.
        String folderId = UriPaths.getNameAfterWildcard(boxUri);
        if (folderId == null)
            folderId = "0";

        InputStream input = null;
        BoxFile boxFile2;

        try
        {
            input = new FileInputStream(file);

            if (progressListener != null)
                input = new ProgressNotificationInputStream(input, progressListener);

            String name = accountFile.getLastPathSegment();

            // Everything from the first '*' onward is dropped from the uploaded name, so a last
            // segment of "report.docx*42" uploads as "report.docx".
            int pos = name.indexOf('*');
            if (pos >= 0)
            {
                name = name.substring(0, pos);
            }

            BoxFile boxFile = boxApi.uploadFile(folderId, name, input);
            boxFile2 = boxFile;
        }
        finally
        {
            // Runs on success and on failure, so the file stream, or its progress wrapper, is
            // closed either way.
            IoUtils.closeIfNotNull(input);
        }

        // The entry is built against the parent folder uri, not the file uri itself.
        return new BoxAccountEntry(boxApi.account, boxUri, boxFile2);
    }
}
