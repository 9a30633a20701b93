package com.fenlerel.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.util.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.provider.BaseFileProvider;
import app.provider.ProviderRef;

/**
 * Serves a provider's streams through pipes: openPipe opens the provider's stream for a uri and
 * returns the read end of a pipe that a PipeWriter fills.
 */
public final class StreamFileOpener extends ProviderRef {

    /**
     * Copies a stream into the write end of a pipe on its own thread, which it starts itself.
     */
    public static final class PipeWriter extends Thread {
        public final InputStream input;
        public ParcelFileDescriptor output;

        public PipeWriter(InputStream input, ParcelFileDescriptor output) {
            super("provider pump");
            this.input = input;
            this.output = output;
            start();
        }

        @Override
        public final void run() {
            InputStream source = this.input;
            FileOutputStream fileStream = null;
            try {
                try {
                    FileOutputStream pipeStream = new FileOutputStream(output.getFileDescriptor());
                    try {
                        StreamUtils.copyStream(source, pipeStream, false);
                        // this call will not allow droping outgoing data:
                        StreamUtils.closeStream(pipeStream);
                    } catch (Throwable th) {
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
    }

    public StreamFileOpener(BaseFileProvider provider) {
        super(provider);
    }

    public final ParcelFileDescriptor openPipe(Uri uri) throws Throwable {
        ParcelFileDescriptor[] pipe = null;
        InputStream source = null;
        try {
            source = providerRef.get().openStream(uri);
            pipe = ParcelFileDescriptor.createPipe();
            new PipeWriter(source, pipe[1]);
            return pipe[0];
        } catch (Throwable th) {
            StreamUtils.closeQuietlyAllowingDataLoss(source);
            if (pipe != null) {
                StreamUtils.closeDescriptorQuietly(pipe[1]);
            }
            throw th;
        }
    }
}
