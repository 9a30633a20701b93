/*
 * Takes a file name, an id and a resource suffix from uri. The mime type comes from the name's
 * extension or from the existing Drive file's type, mapped through MIME_TYPE_MAP. The local file
 * is then streamed, optionally wrapped for progress reports, into uploadFileToFolder, with parent
 * details taken from the uri's last segment and from the path cut before it. When the uri gave no
 * id, a resource uri is built from that parent path and the upload result.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.android.billingclient.api.p_2;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.google.api.client.http.InputStreamContent;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import app.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.util2.MimeTypes;

// Uploads a local file to the folder represented by the uri.
// Returns the uri of the uploaded file.
public class GDriveUploadFile implements AccountOperation
{
    public final java.io.File file;
    public final Uri uri;
	 public final ProgressNotificationInputStream.ProgressListener progressListener;

    public GDriveUploadFile(File file, Uri uri, ProgressNotificationInputStream.ProgressListener progressListener)
    {
        this.file = file;
        this.uri = uri;
        this.progressListener = progressListener;
    }

    @Override
    public Object call(Object api) throws Throwable
    {
        DriveFileRepository repo = (DriveFileRepository) api;
        FileInputStream fis = null;
        File localFile = file;
        Uri uri = this.uri;
        String fileName = p_2.l(uri);
        // Everything from the first '*' on is dropped, e.g. 'report.docx*abc' becomes
        // 'report.docx'.
        int pos = fileName.indexOf('*');
        if (pos >= 0)
            fileName = fileName.substring(0, pos);
        String id = p_2.n(p_2.l(uri));
        String suffix = p_2.r(uri);
        String mimeType;
        // Without an id there is nothing to query, so the type comes from the extension alone.
        if (id == null)
        {
            mimeType = MimeTypes.getMimeTypeForExtension(FileUtils2.getExtension(fileName));
        }
        else
        {
            Drive.Files.Get request = repo.driveService.files().get(id);
            request.setFields("name, mimeType");
            request = DriveFileRepository.applyResourceKey(id, suffix, request);
            com.google.api.services.drive.model.File gf = request.execute();
            mimeType = gf.getMimeType();
            if (mimeType == null)
            {
                mimeType = MimeTypes.getMimeTypeForExtension(FileUtils2.getExtension(fileName));
            }
            else
            {
                // A Drive type listed in MIME_TYPE_MAP is replaced by its mapped type; other types
                // are kept as reported.
                String gdocMT = DriveFileRepository.MIME_TYPE_MAP.get(mimeType);
                if (gdocMT != null)
                    mimeType = gdocMT;
            }
        }
        InputStreamContent mediaContent = null;
        InputStream inputStream;
		fis = new FileInputStream(localFile);
		inputStream = fis;
		if (progressListener != null)
			inputStream = new ProgressNotificationInputStream(fis, progressListener);
		mediaContent = new InputStreamContent(mimeType, inputStream);
		// The length of the local file becomes the declared content size of the upload.
		mediaContent.setLength(localFile.length());
        String parentId = p_2.n(p_2.l(uri));
        String parentSuffix = p_2.r(uri);
        String parentName = parentId;
		// The parent is the uri text cut before its last '/', so 'a/b/c' gives 'a/b'. A uri with
		// no '/' makes substring throw.
		String parentPackageName = p_2.o(
				Uri.parse(uri.toString().substring(0,
				uri.toString().lastIndexOf('/'))));
		String parentPackageSuffix = p_2.r(
				Uri.parse(uri.toString().substring(0,
				uri.toString().lastIndexOf('/'))));
        com.google.api.services.drive.model.File uploaded = repo.uploadFileToFolder(mediaContent, parentName, parentSuffix, fileName, mimeType, parentPackageName, parentPackageSuffix, progressListener);
        // Only an upload whose uri had no id gets a rebuilt uri; otherwise the caller's uri is
        // returned.
        if (parentId == null)
                uri = DriveFileRepository.buildResourceUri(Uri.parse(uri.toString().substring(0,
                        uri.toString().lastIndexOf('/'))), uploaded);
        return uri;
	}
}
