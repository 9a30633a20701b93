/*
 * Holds the arguments of a finished upload so that they can be delivered later as a Runnable. run
 * passes them unchanged to the owner's listener.
 */
package app.versions;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.StreamCreateResponse;

public final class DeferredUpload implements Runnable {
    public final SendMessageTask owner;
    public final FileId sourceId;
    public final FileId targetId;
    public final boolean overwrite;
    public final String fileName;
    public final StreamCreateResponse response;

    public DeferredUpload(SendMessageTask owner, FileId sourceId, FileId targetId, boolean overwrite, String fileName, StreamCreateResponse response) {
        this.owner = owner;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.overwrite = overwrite;
        this.fileName = fileName;
        this.response = response;
    }

    @Override
    public void run() {
        // owner.listener is read when run executes, not at construction, so whichever listener is
        // set at that moment receives the call.
        owner.listener.onUploadComplete(sourceId, targetId, overwrite, fileName, response);
    }
}
