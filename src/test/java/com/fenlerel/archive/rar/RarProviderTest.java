/*
 * Checks that another app can read an entry of a RAR archive through the content uri that
 * UriOps.getShareableUri gives for the entry's rar uri. The first test builds its own one-file
 * archive with storedRar, which frames each header with block. It then checks name, size, type and
 * content through the ContentResolver. The second test writes an archive with TestRars and sets
 * the entry's password on the resolved entry before the provider is asked to read it.
 */
package com.fenlerel.archive.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.fenlerel.libfilemng.UriOps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import rar.ArchiveUriResolution;
import testsupport.Providers;
import testsupport.TestRars;

/**
 * Another app reads a file of a RAR archive through the content uri that the app hands out for
 * its rar uri (UriOps.getShareableUri), also a password-protected one.
 */
@RunWith(RobolectricTestRunner.class)
public class RarProviderTest {
    static final String TEXT = "stored in a rar archive";

    @Test
    public void callerReadsAnEntry() throws Exception {
        File rar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books.rar");
        try (FileOutputStream out = new FileOutputStream(rar)) {
            out.write(storedRar("readme.txt", TEXT.getBytes(StandardCharsets.UTF_8)));
        }
        // The rar uri is the archive's absolute path with the entry name appended as a last path
        // segment.
        Uri rarUri = Uri.parse("rar://" + rar.getAbsolutePath() + "/readme.txt");
        Uri uri = UriOps.getShareableUri(rarUri, null, null);
        // The authority shows that the shareable uri is served by RarProvider, so every following
        // resolver call reaches that provider.
        assertEquals(RarProvider.AUTHORITY, uri.getAuthority());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertNotNull(c);
            c.moveToFirst();
            assertEquals("readme.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // TEXT is plain ASCII, so its 23 chars are also its 23 UTF-8 bytes, the size the
            // provider must report.
            assertEquals(TEXT.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("text/plain", resolver.getType(uri));
        // Providers.read goes through the content uri, so this passes only if the provider streams
        // the stored bytes back unchanged.
        assertEquals(TEXT, Providers.read(uri));
    }

    @Test
    public void callerReadsAPasswordProtectedEntry() throws Exception {
        File rar = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locked.rar");
        new TestRars().add("secret.txt", TEXT, "open sesame").write(rar);
        Uri rarUri = Uri.parse("rar://" + rar.getAbsolutePath() + "/secret.txt");
        // the password given for the entry, kept on it while its archive is open
        ArchiveUriResolution.open(rarUri).findEntry(rarUri).password = "open sesame";
        // The shareable uri is made and read only after the password has been put on the entry,
        // and the read must return the plain TEXT.
        assertEquals(TEXT, Providers.read(UriOps.getShareableUri(rarUri, null, null)));
    }

    /** A RAR 4 archive holding one file, stored without compression. */
    static byte[] storedRar(String name, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These opening bytes are written raw, without the two-byte CRC that block puts in front
        // of each later header.
        out.writeBytes(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The body is 1+2+2+2+4 = 11 bytes, and the size field 13 counts it plus the 2 CRC bytes
        // that block writes first.
        block(out, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0));
        CRC32 crc = new CRC32();
        crc.update(data);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        // The body is 30 bytes plus the name, and the size field adds the 2 CRC bytes:
        // "readme.txt" gives a 40-byte body and a size of 42. Both size fields hold data.length
        // because nothing is compressed, and the data's CRC32 is stored as an int. Non-ASCII chars
        // in the name would become '?' under US_ASCII.
        block(out, ByteBuffer.allocate(30 + n.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + n.length))
                .putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue())
                .putInt(0x5a210000).put((byte) 20).put((byte) 0x30).putShort((short) n.length).putInt(0x20).put(n));
        // The file's bytes follow its header directly, uncompressed.
        out.writeBytes(data);
        // The closing header has a 5-byte body, so its size field is 7.
        block(out, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x7b).putShort((short) 0x4000).putShort((short) 7));
        return out.toByteArray();
    }

    /** Writes a header block: the low 16 bits of the CRC32 of its body, then the body. */
    static void block(ByteArrayOutputStream out, ByteBuffer body) {
        // Each caller allocates exactly as many bytes as it puts, so array() is the whole body and
        // the CRC covers nothing extra.
        CRC32 crc = new CRC32();
        crc.update(body.array());
        int c = (int) crc.getValue();
        // The low byte goes first and the upper 16 bits of the CRC are dropped, giving a
        // little-endian 16-bit check value.
        out.write(c & 0xff);
        out.write((c >> 8) & 0xff);
        out.writeBytes(body.array());
    }
}
