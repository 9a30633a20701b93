/*
 * Converts uri into a OneDrive parent uri and a file name, then checks that the local file length
 * fits in an int. The file is then streamed, optionally with progress reports, through
 * client.uploadStream.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.onedrive.OneDriveClient;
import com.fenlerel.office.jalbeVex.JalbeVexUtils;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.onedrive.sdk.extensions.Item;

// Uploads a local file to the folder represented by the uri.
// Returns the result of OneDriveClient.buildItemUri for the uploaded item.
public class OneDriveUploadFile implements AccountOperation
{
    public final Uri uri;
    public final File file;
    public final ProgressNotificationInputStream.ProgressListener progressListener;

    public OneDriveUploadFile(Uri uri, File file, ProgressNotificationInputStream.ProgressListener progressListener)
    {
        this.uri = uri;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        OneDriveClient client = (OneDriveClient) api;
        Uri parentUri = JalbeVexUtils.toOneDriveUri(uri);
        // A uri that cannot be converted is reported as unexpected and rejected before any file
        // I/O.
        if (parentUri == null)
        {
            Debug.reportUnexpected();
            throw new IllegalArgumentException();
        }
        String fileName = JalbeVexUtils.getFileName(uri);
        long size = file.length();
        // uploadStream takes an int size, so files over Integer.MAX_VALUE bytes (about 2 GiB) fail
        // with IOException before the file is opened.
        if (size > Integer.MAX_VALUE)
            throw new IOException();
        InputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(file);
            if (progressListener != null)
                inputStream = new ProgressNotificationInputStream(inputStream, progressListener);
            Item result = client.uploadStream(parentUri, fileName, inputStream, (int) size);
            // Closing and nulling the stream on success keeps the finally block from closing it
            // again. On failure, finally still closes it.
            inputStream.close();
            inputStream = null;
            return OneDriveClient.buildItemUri(client.account, parentUri, result);
        }
        finally
        {
            if (inputStream != null)
                inputStream.close();
        }
    }
}
