/*
 * Serves content through a pipe. openPipe opens an input stream from the StreamSource held by the
 * weak reference sourceRef and creates a descriptor pipe. It hands the write end to a PumpThread
 * that copies the stream on its own thread, and returns the read end to the caller at once. From
 * then on, the pump thread closes the source stream and the write end when copying ends or fails.
 */
package com.fenlerel.provider;

import fileprovider.BaseFileProvider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.util.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import streams.StreamSource;

public final class StreamPipeProvider extends BaseFileProvider {
    /**
     * Starts itself in its constructor, so creating one is enough to begin copying.
     */
    public static final class PumpThread extends Thread {
        public final InputStream input;
        public ParcelFileDescriptor output;

        @Override
        public final void run() {
            InputStream source = this.input;
            FileOutputStream fileStream = null;
            try {
                try {
                    FileOutputStream pipeStream = new FileOutputStream(output.getFileDescriptor());
                    try {
                        // After a successful copy, the file stream and then the pipe descriptor
                        // are closed and output is set to null, so the finally block finds no pipe
                        // left to close.
                        StreamUtils.copyStream(source, pipeStream, false);
                        // this call will not allow droping outgoing data:
                        StreamUtils.closeStream(pipeStream);
                    } catch (Throwable th) {
                        // Kept only when copying or closing throws, so the finally block closes
                        // the file stream on that path alone.
                        fileStream = pipeStream;
                        throw th;
                    }
                    // close the pipe
                    StreamUtils.closeStream(output);
                    // done
                    output = null;
                } catch (IOException e) {
                    String msg = e.getMessage();
                    // a broken pipe only means the reader went away
                    if (msg == null || !msg.contains("pipe")) {
                        e.printStackTrace();
                    }
                    // The error goes to closeWithError with the write end whether or not a stack
                    // trace was printed.
                    StreamUtils.closeWithError(output, e);
                } catch (Throwable th) {
                    StreamUtils.closeWithError(output, th);
                    th.printStackTrace();
                }
            } finally {
                // closes the source stream
                StreamUtils.closeQuietlyAllowingDataLoss(source);
                // closes fs stream, allow losing data
                StreamUtils.closeQuietlyAllowingDataLoss(fileStream);
                // closes the pipe
                StreamUtils.closeDescriptorQuietly(output);
            }
        }

        public PumpThread(InputStream input, ParcelFileDescriptor output) {
            super("provider pump");
            this.input = input;
            // The fields are assigned before start, so the new thread sees them when run begins.
            this.output = output;
            start();
        }
    }

    public StreamPipeProvider(int uriType) {
        super(uriType);
    }

    @Override
    public final ParcelFileDescriptor openPipe(Uri uri) throws Throwable {
        ParcelFileDescriptor[] pipe = null;
        InputStream source = null;
        try {
            // If the weak reference has been cleared, the call on null throws, and the catch below
            // rethrows after cleanup.
            source = ((StreamSource) ((WeakReference) sourceRef).get()).openStream(uri);
            pipe = ParcelFileDescriptor.createPipe();
            new PumpThread(source, pipe[1]);
            return pipe[0];
        } catch (Throwable th) {
            // On failure, the source and the write end are closed here, since no pump thread has
            // taken them over.
            StreamUtils.closeQuietlyAllowingDataLoss(source);
            if (pipe != null) {
                StreamUtils.closeDescriptorQuietly(pipe[1]);
            }
            throw th;
        }
    }
}
