/*
 * Uploads a stream to a Dropbox path through an upload session in 8 MiB chunks, then commits it in
 * overwrite mode.
 */
package app.dropbox;

import androidx.annotation.NonNull;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionStartResult;
import com.dropbox.core.v2.files.WriteMode;

import app.io.CountingStream;

import java.io.InputStream;

public final class DropboxUploader {

    @NonNull
    public static FileMetadata upload(@NonNull DbxClientV2 dbxClient, @NonNull InputStream in, @NonNull String path) throws Exception {
        DbxUserFilesRequests requests = dbxClient.files();
        CountingStream cin = new CountingStream(in);
        long chunkSize = 8L * 1024L * 1024L;

        UploadSessionStartResult result = requests.uploadSessionStart().uploadAndFinish(cin, chunkSize);
        String sessionId = result.getSessionId();

        long offset = cin.offset.get();
        long offsetPrev = 0L;

        // A full chunk means more data may follow, and a short one ends the loop; for a 20 MiB
        // stream, start brings the count to 8 MiB, appends bring it to 16 and then 20 MiB, and 20
        // - 16 < 8 exits, so finish commits at offset 20 MiB.
        while (offset - offsetPrev >= chunkSize) {
            requests.uploadSessionAppendV2(new UploadSessionCursor(sessionId, offset)).uploadAndFinish(cin, chunkSize);
            offsetPrev = offset;
            offset = cin.offset.get();
        }

        UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
        CommitInfo commitInfo = CommitInfo.newBuilder(path).withMode(WriteMode.OVERWRITE).build();

        return requests.uploadSessionFinish(cursor, commitInfo).uploadAndFinish(cin);
    }
}
