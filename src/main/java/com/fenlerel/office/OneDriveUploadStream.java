/*
 * Buffers the input stream into a temp cache file, then uploads that file's contents to parentUri
 * under fileName and returns a OneDriveAccountEntry. The copy is capped at half the usable space
 * and at Integer.MAX_VALUE. The temp file is opened for reading and for writing before it is
 * deleted, so its data stays reachable through the open handles while it has no name on disk.
 */
package com.fenlerel.office;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;

import com.fenlerel.onedrive.LimitedFileOutputStream;
import com.fenlerel.onedrive.OneDriveAccountEntry;
import com.fenlerel.onedrive.OneDriveClient;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import com.onedrive.sdk.extensions.Item;

public class OneDriveUploadStream implements AccountOperation
{
    public final Uri parentUri;
    public final InputStream stream;
    public final String fileName;

    public OneDriveUploadStream(AccountMethods ams, Uri parentUri, InputStream stream, String fileName)
    {
        this.parentUri = parentUri;
        this.stream = stream;
        this.fileName = fileName;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
	    OneDriveClient client = (OneDriveClient) api;
	    File cache = BaseApplication.get().getCacheDir();
	    File tmpFile = File.createTempFile("com.onedrive.", ".tmp", cache);
	    String fileName = this.fileName;
	    // Example: 10 GiB usable gives 5 GiB after the shift, which is then clamped to
	    // Integer.MAX_VALUE.
	    long usableSpace = tmpFile.getUsableSpace() >> 1;
        if (usableSpace >= Integer.MAX_VALUE)
            usableSpace = Integer.MAX_VALUE;

	    LimitedFileOutputStream limited = null;
	    FileInputStream fis = null;
	    try
	    {
	        try
	        {
	            fis = new FileInputStream(tmpFile);
	            limited = new LimitedFileOutputStream(tmpFile, usableSpace);
	        }
	        catch (Throwable e)
	        {
	            // If either stream fails to open, the temp file is removed before the error is
	            // rethrown.
	            tmpFile.delete();
	            throw e;
	        }
            tmpFile.delete();
			long size = IoUtils.copy(stream, limited);
			limited.close();
			limited = null;
			// size is the byte count from the copy, which the cap above keeps within int range.
			Item result = client.uploadStream(parentUri, fileName, fis, (int) size);
			fis.close();
			fis = null;
            return new OneDriveAccountEntry(client.account, parentUri, result);
	    }
	    finally
	    {
	        try { if(limited != null) limited.close(); } finally { if(fis != null) fis.close(); }
	    }
	}
}
