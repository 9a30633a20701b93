// Stand-in for the Box Android SDK's BoxApiFile (the SDK is not served; see BoxConfig).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.InputStream;
import java.io.OutputStream;

public class BoxApiFile extends BoxApi {

    public BoxApiFile(BoxSession session) {
        super(session);
    }

    public BoxRequestsFile.GetFileInfo getInfoRequest(String id) {
        return new BoxRequestsFile.GetFileInfo(id, mSession);
    }

    public BoxRequestsFile.UpdateFile getUpdateRequest(String id) {
        return new BoxRequestsFile.UpdateFile(id, mSession);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile(id, mSession);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(OutputStream target, String id) {
        return new BoxRequestsFile.DownloadFile(id, target, mSession);
    }

    public BoxRequestsFile.DownloadThumbnail getDownloadThumbnailRequest(OutputStream target, String id) {
        return new BoxRequestsFile.DownloadThumbnail(id, target, mSession);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream source, String fileName, String parentId) {
        return new BoxRequestsFile.UploadFile(source, fileName, parentId, mSession);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream source, String fileId) {
        return new BoxRequestsFile.UploadNewVersion(source, fileId, mSession);
    }
}
