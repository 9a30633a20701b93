/*
 * Uploads an input stream to a Dropbox path through an upload session, sending chunks of at most 8
 * MiB. The first chunk starts the session, and later chunks are appended at the offset read from
 * the counting wrapper. The finish call then commits the file, overwriting any existing one.
 */
package com.fenlerel.dropbox;

import androidx.annotation.NonNull;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionAppendV2Uploader;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishUploader;
import com.dropbox.core.v2.files.UploadSessionStartResult;
import com.dropbox.core.v2.files.UploadSessionStartUploader;
import com.dropbox.core.v2.files.WriteMode;

import streams.CountingStream;

import java.io.InputStream;

public final class DropboxUploader
{
    @NonNull
    public static FileMetadata upload(@NonNull DbxClientV2 client, @NonNull InputStream stream, @NonNull String path) throws Exception
    {
        final DbxUserFilesRequests files = client.files();

        CountingStream countingStream = new CountingStream(stream);

        UploadSessionStartUploader uploader = files.uploadSessionStart();

        long MAX_CHUNK_SIZE = 8 * 1024 * 1024;

        long written = 0;

        UploadSessionStartResult uploadResult = uploader.uploadAndFinish(countingStream, MAX_CHUNK_SIZE);
        String sessionId = uploadResult.getSessionId();

        // The wrapper's counter is the number of bytes consumed so far, and it serves as the
        // session offset.
        long offset = countingStream.counter.get();

        while (true)
        {
            long delta = offset - written;
            written = offset;

            // A chunk shorter than the maximum means the stream is exhausted. For 20 MiB, chunks
            // of 8, 8 and 4 MiB give offsets 8, 16 and 20, then the loop stops.
            if (delta < MAX_CHUNK_SIZE)
                break;

            UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
            UploadSessionAppendV2Uploader appender = files.uploadSessionAppendV2(cursor);
            appender.uploadAndFinish(countingStream, MAX_CHUNK_SIZE);
            offset = countingStream.counter.get();
        }

        UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);
        CommitInfo commitInfo = CommitInfo.newBuilder(path).withMode(WriteMode.OVERWRITE).build();
        UploadSessionFinishUploader finisher = files.uploadSessionFinish(cursor, commitInfo);
        // The finish request also reads from the stream, sending whatever remains after the last
        // chunk.
        FileMetadata metadata = finisher.uploadAndFinish(countingStream);
        return metadata;
    }
}
