package header;

import com.github.junrar.rarfile.FileHeader;

import java.util.Date;

/**
 * The header of one entry of a RAR archive: its unpacked size and modification time.
 */
public final class RarHeader {
    public final FileHeader fileHeader;
    public final long size;
    public final Date mtime;

    public RarHeader(FileHeader fileHeader) {
        this.fileHeader = fileHeader;
        this.size = fileHeader.getFullUnpackSize();
        this.mtime = fileHeader.getMTime();
    }
}
