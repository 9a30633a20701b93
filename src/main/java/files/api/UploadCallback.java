/*
 * Listener held in UploadRequest.callback; its one method takes two FileIds, a flag, a string and
 * a StreamCreateResponse.
 */
package files.api;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

public interface UploadCallback {
    void onUploadComplete(FileId fileId, FileId fileId2, boolean z, String str, StreamCreateResponse streamCreateResponse);
}
