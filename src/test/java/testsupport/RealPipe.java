package testsupport;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * ParcelFileDescriptor pipes that behave as on a device: the reader waits for data and sees the
 * end only when the writer closes. Robolectric's own pipe is a plain file, whose reader meets the
 * end at once, so the app's copy pipes (UriOps.createCopyPipe) end early. Made of a named pipe
 * (mkfifo). Use with {@code @Config(shadows = RealPipe.class)}.
 */
@Implements(ParcelFileDescriptor.class)
public class RealPipe extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("RealPipe").toFile();
        File fifo = new File(dir, UUID.randomUUID().toString());
        try {
            if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) {
                throw new IOException("mkfifo failed");
            }
            // each end waits in open() for the other one
            FutureTask<ParcelFileDescriptor> reader = new FutureTask<>(
                    () -> ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY));
            new Thread(reader, "RealPipe").start();
            ParcelFileDescriptor writer = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_WRITE_ONLY);
            ParcelFileDescriptor read = reader.get();
            fifo.delete();
            return new ParcelFileDescriptor[] {read, writer};
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Implementation
    protected static ParcelFileDescriptor[] createReliablePipe() throws IOException {
        return createPipe();
    }
}
