package com.fenlerel.office;

import android.net.Uri;

import app.filelist.search.CloudUriParser;

import com.fenlerel.gdrive.DriveFileRepository;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;
import com.fenlerel.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import utils.MimeTypes;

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
        // The file name is the text before the first '*' of the last segment. Example:
        // "report.docx*K*S" gives "report.docx".
        String fileName = CloudUriParser.getLastSegmentDecoded(uri);
        int pos = fileName.indexOf('*');
        if (pos >= 0)
            fileName = fileName.substring(0, pos);
        String id = CloudUriParser.getKeyBetweenStars(CloudUriParser.getLastSegmentDecoded(uri));
        String suffix = CloudUriParser.getSuffixAfterSecondStar(uri);
        String mimeType;
        // With no id, the mime type comes from the extension. Otherwise the Drive mime type is
        // read, mapped through MIME_TYPE_MAP when it has an entry, and falls back to the extension
        // when null.
        if (id == null)
        {
            mimeType = MimeTypes.getMimeType(StringUtils.getFileExtension(fileName));
        }
        else
        {
            y4.b_2 request = repo.driveService.new b_2().a(id);
            request.m("name, mimeType");
            request = DriveFileRepository.prepareRequest(id, suffix, request);
            z4.b_2 gf = ((y4.a_2.b_2.c_2) request).c();
            mimeType = gf.f();
            if (mimeType == null)
            {
                mimeType = MimeTypes.getMimeType(StringUtils.getFileExtension(fileName));
            }
            else
            {
                String gdocMT = DriveFileRepository.MIME_TYPE_MAP.get(mimeType);
                if (gdocMT != null)
                    mimeType = gdocMT;
            }
        }
        r4.e_2 mediaContent = null;
        InputStream inputStream;
		fis = new FileInputStream(localFile);
		inputStream = fis;
		if (progressListener != null)
			inputStream = new ProgressNotificationInputStream(fis, progressListener);
		mediaContent = new r4.e_2(mimeType, inputStream);
		// The content length is set from the local file size.
		mediaContent.c = localFile.length();
        String parentId = CloudUriParser.getKeyBetweenStars(CloudUriParser.getLastSegmentDecoded(uri));
        String parentSuffix = CloudUriParser.getSuffixAfterSecondStar(uri);
        String parentName = parentId;
		String parentPackageName = CloudUriParser.getKeyFromUri(
				Uri.parse(uri.toString().substring(0,
				uri.toString().lastIndexOf('/'))));
		String parentPackageSuffix = CloudUriParser.getSuffixAfterSecondStar(
				Uri.parse(uri.toString().substring(0,
				uri.toString().lastIndexOf('/'))));
        z4.b_2 uploaded = repo.uploadFileToFolder(mediaContent, parentName, parentSuffix, fileName, mimeType, parentPackageName, parentPackageSuffix, progressListener);
        // With no id, a new resource uri is built under the parent from the uploaded file.
        // Otherwise the incoming uri is returned unchanged.
        if (parentId == null)
                uri = DriveFileRepository.buildResourceUri(Uri.parse(uri.toString().substring(0,
                        uri.toString().lastIndexOf('/'))), uploaded);
        return uri;
	}
}
