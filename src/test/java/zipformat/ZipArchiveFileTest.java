package zipformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.junit.Test;

import testsupport.TestZips;

/**
 * The rules of an opened archive: encrypted entries open with their password only, in both
 * schemes; names without the UTF-8 flag need an encoding.
 */
public class ZipArchiveFileTest {

    @Test
    public void zipCryptoEntryOpensWithItsPasswordOnly() throws Exception {
        File file = temp("crypto.zip");
        new TestZips(file, null).addZipCrypto("secret.txt", "classified", "s3same").close();
        try (ZipArchiveFile zip = new ZipArchiveFile(file, null)) {
            ZipArchiveEntry entry = zip.entriesByName.get("secret.txt").getFirst();
            assertTrue(zip.isEncrypted(entry));
            assertEquals("classified", read(zip, entry, "s3same"));
            assertRefused(zip, entry, "sesame");
            assertRefused(zip, entry, null);
        }
    }

    @Test
    public void aesEntryOpensWithItsPasswordOnly() throws Exception {
        File file = temp("aes.zip");
        new TestZips(file, null).addAes("plan.txt", "a longer text that spans two AES blocks", "pa55").close();
        try (ZipArchiveFile zip = new ZipArchiveFile(file, null)) {
            ZipArchiveEntry entry = zip.entriesByName.get("plan.txt").getFirst();
            assertTrue(ZipArchiveFile.isMethodSupported(entry));
            assertEquals("a longer text that spans two AES blocks", read(zip, entry, "pa55"));
            assertRefused(zip, entry, "pass");
        }
    }

    @Test
    public void aesEntryWithDamagedDataIsRefused() throws Exception {
        File file = temp("damaged.zip");
        new TestZips(file, null).addAes("plan.txt", "a longer text that spans two AES blocks", "pa55").close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // one bit of the first ciphertext byte, after the salt (1, 14, 27, 40, ...) and the two verifier bytes
        int at = 0;
        while (bytes[at] != 1 || bytes[at + 1] != 14 || bytes[at + 2] != 27 || bytes[at + 3] != 40) {
            at++;
        }
        bytes[at + 18] ^= 1;
        Files.write(file.toPath(), bytes);
        try (ZipArchiveFile zip = new ZipArchiveFile(file, null)) {
            read(zip, zip.entriesByName.get("plan.txt").getFirst(), "pa55");
            fail("damaged data read as valid");
        } catch (FileCorruptedException expected) {
        }
    }

    @Test
    public void legacyNamesNeedAnEncoding() throws Exception {
        File file = temp("names.zip");
        new TestZips(file, "IBM866").add("Отчёт.txt", "x").close();
        try (ZipArchiveFile zip = new ZipArchiveFile(file, null)) {
            assertTrue(zip.needsEncoding(zip.zipFiles.get(0)));
        }
        try (ZipArchiveFile zip = new ZipArchiveFile(file, "IBM866")) {
            assertFalse(zip.needsEncoding(zip.zipFiles.get(0)));
            assertEquals("Отчёт.txt", zip.zipFiles.get(0).getName());
        }
        File utf8 = temp("utf8.zip");
        new TestZips(utf8, null).add("Отчёт.txt", "x").close();
        try (ZipArchiveFile zip = new ZipArchiveFile(utf8, null)) {
            assertFalse(zip.needsEncoding(zip.zipFiles.get(0)));
        }
    }

    private static void assertRefused(ZipArchiveFile zip, ZipArchiveEntry entry, String password) throws IOException {
        try {
            read(zip, entry, password);
            fail("opened with " + password);
        } catch (PasswordInvalidException expected) {
        }
    }

    private static String read(ZipArchiveFile zip, ZipArchiveEntry entry, String password) throws IOException {
        try (InputStream in = zip.getInputStream(entry, password)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static File temp(String name) throws IOException {
        return new File(Files.createTempDirectory("zips").toFile(), name);
    }
}
