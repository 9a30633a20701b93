/*
 * Source of one archive volume: a seekable channel and its length.
 */
package rar;

import seekable.SeekableFile;

import java.io.IOException;

public interface ArchiveVolume {
    SeekableFile openChannel() throws IOException;

    long getLength();
}
