/*
 * Uploads data from an InputStream as a Drive file named fileName into the folder identified by
 * uri. It returns a GDriveAccountEntry, or null if the repository returns no file. With a known
 * size the stream is sent directly. With size -1 the data is first copied to a file in the app
 * cache so its length is known, and that file is uploaded.
 */
package com.fenlerel.office;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;

import com.android.billingclient.api.p_2;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.InputStreamContent;
import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.gdrive.GDriveAccountEntry;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import app.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util2.MimeTypes;

public class GDriveUploadStream implements AccountOperation
{
    public final InputStream stream; // input stream to upload from
    public final String fileName; // name to give to uploaded file
    public final String mimeType; // mime type of the file
    public final long size; // size of data will be uploaded. -1 if unknown
    public final Uri uri;

    public GDriveUploadStream(AccountMethods ams, InputStream stream, String fileName, String mimeType, long size, Uri uri)
    {
        this.stream = stream;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
        this.uri = uri;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        com.google.api.services.drive.model.File uploaded = null;
        DriveFileRepository repo = (DriveFileRepository) api;
        String parentId = p_2.n(p_2.l(uri));
        String suffix = p_2.r(uri);
        // A uri without an id falls back to the id 'root'.
        String parentName = parentId == null ? "root" : parentId;

        AbstractInputStreamContent mediaContent;
        if (size != -1)
        {
            mediaContent = new InputStreamContent(mimeType, stream);
            ((InputStreamContent) mediaContent).setLength(size);
        }
        else
        {
	        File file;
	        File cache = BaseApplication.get().getCacheDir();
	        String extension = MimeTypes.getExtensionForMimeType(mimeType);
	        // The cache file name is 'gdriveStream.' followed by the extension mapped from
	        // mimeType.
	        file = new File(cache, "gdriveStream." + extension);
	        FileOutputStream fos = null;
	        try
	        {
	            fos = new FileOutputStream(file);
	            IoUtils.copy(stream, fos);
	            // Closing and nulling fos before FileContent is built flushes the copy and keeps
	            // the finally block from closing twice. If the copy fails, finally still closes
	            // the stream.
	            fos.close();
                fos = null;
	            mediaContent = new FileContent(mimeType, file);
	        }
	        finally
	        {
	            if(fos != null)
	            	fos.close();
	        }
        }
        // The first parent-name and suffix arguments are null. parentName and suffix go in the
        // later pair, and no progress listener is passed.
        uploaded = repo.uploadFileToFolder(mediaContent, null, null, fileName, mimeType, parentName, suffix, null);
        if (uploaded != null)
            return new GDriveAccountEntry(repo.account, uploaded, uri);
        return null;
	}
}
