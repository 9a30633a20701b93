package testsupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

/**
 * Writes small zip archives for tests: plain entries, entries encrypted with the traditional
 * (ZipCrypto) or the WinZip AES scheme, and names in a legacy encoding without the UTF-8 flag.
 */
public final class TestZips {
    private final ZipArchiveOutputStream out;
    private final File file;
    /** names of the entries whose encryption flag is set on close (the writer refuses to set it) */
    private final Set<String> encrypted = new HashSet<>();
    /** names of the AES entries, whose method is set to 99 on close (the writer refuses it) */
    private final Set<String> aes = new HashSet<>();

    public TestZips(File file, String nameEncoding) throws IOException {
        this.file = file;
        out = new ZipArchiveOutputStream(file);
        if (nameEncoding != null) {
            out.setEncoding(nameEncoding);
            out.setUseLanguageEncodingFlag(false);
            out.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NEVER);
        }
    }

    public TestZips add(String name, String text) throws IOException {
        out.putArchiveEntry(new ZipArchiveEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeArchiveEntry();
        return this;
    }

    /** A stored entry encrypted with the traditional scheme. */
    public TestZips addZipCrypto(String name, String text, String password) throws IOException {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(plain);
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (char c : password.toCharArray()) {
            update(keys, c);
        }
        byte[] raw = new byte[12 + plain.length];
        for (int i = 0; i < raw.length; i++) {
            int p = i < 11 ? i * 7 : i == 11 ? (int) (crc.getValue() >>> 24) : plain[i - 12] & 0xFF;
            int k = (keys[2] | 2) & 0xFFFF;
            raw[i] = (byte) (p ^ ((k * (k ^ 1)) >>> 8));
            update(keys, p);
        }
        ZipArchiveEntry entry = new ZipArchiveEntry(name);
        entry.setMethod(ZipArchiveEntry.STORED);
        entry.setCrc(crc.getValue());
        entry.setSize(plain.length);
        entry.setCompressedSize(raw.length);
        encrypted.add(name);
        out.addRawArchiveEntry(entry, new ByteArrayInputStream(raw));
        return this;
    }

    /** A stored entry encrypted with AES-256 (WinZip AE-2). */
    public TestZips addAes(String name, String text, String password) throws IOException, GeneralSecurityException {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] salt = new byte[16];
        for (int i = 0; i < salt.length; i++) {
            salt[i] = (byte) (i * 13 + 1);
        }
        byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 528)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 32, "AES"));
        byte[] cipherText = new byte[plain.length];
        byte[] counter = new byte[16];
        byte[] stream = new byte[16];
        for (int i = 0; i < plain.length; i++) {
            if (i % 16 == 0) {
                for (int b = 0; b < 16 && ++counter[b] == 0; b++) {
                    // carry into the next byte
                }
                stream = cipher.doFinal(counter);
            }
            cipherText[i] = (byte) (plain[i] ^ stream[i % 16]);
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keys, 32, 32, "HmacSHA1"));
        byte[] auth = mac.doFinal(cipherText);
        byte[] raw = new byte[salt.length + 2 + cipherText.length + 10];
        System.arraycopy(salt, 0, raw, 0, salt.length);
        raw[16] = keys[64];
        raw[17] = keys[65];
        System.arraycopy(cipherText, 0, raw, 18, cipherText.length);
        System.arraycopy(auth, 0, raw, 18 + cipherText.length, 10);

        ZipArchiveEntry entry = new ZipArchiveEntry(name);
        // written as stored; the method becomes 99 (AES) on close
        entry.setMethod(ZipArchiveEntry.STORED);
        aes.add(name);
        CRC32 rawCrc = new CRC32();
        rawCrc.update(raw);
        entry.setCrc(rawCrc.getValue());
        entry.setSize(plain.length);
        entry.setCompressedSize(raw.length);
        encrypted.add(name);
        entry.addExtraField(new AesField());
        out.addRawArchiveEntry(entry, new ByteArrayInputStream(raw));
        return this;
    }

    public void close() throws IOException {
        out.close();
        if (encrypted.isEmpty()) {
            return;
        }
        byte[] zip = Files.readAllBytes(file.toPath());
        ByteBuffer buf = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 46 < zip.length; i++) {
            int sig = buf.getInt(i);
            // local header: flags at 6, name length at 26, name at 30; central: flags at 8, 28, 46
            int flags = sig == 0x04034b50 ? 6 : sig == 0x02014b50 ? 8 : -1;
            if (flags < 0) {
                continue;
            }
            int nameAt = sig == 0x04034b50 ? 30 : 46;
            int nameLength = buf.getShort(i + (sig == 0x04034b50 ? 26 : 28)) & 0xFFFF;
            String name = new String(zip, i + nameAt, nameLength, StandardCharsets.UTF_8);
            if (encrypted.contains(name)) {
                zip[i + flags] |= 1;
            }
            if (aes.contains(name)) {
                buf.putShort(i + flags + 2, (short) 99);
            }
        }
        Files.write(file.toPath(), zip);
    }

    private static void update(int[] keys, int b) {
        keys[0] = crc(keys[0], b);
        keys[1] = (keys[1] + (keys[0] & 0xFF)) * 134775813 + 1;
        keys[2] = crc(keys[2], keys[1] >>> 24);
    }

    private static int crc(int c, int b) {
        int x = (c ^ b) & 0xFF;
        for (int k = 0; k < 8; k++) {
            x = (x & 1) != 0 ? 0xEDB88320 ^ (x >>> 1) : x >>> 1;
        }
        return x ^ (c >>> 8);
    }

    /** The AES extra field: vendor version 2, "AE", strength 3 (256 bits), method stored. */
    private static final class AesField implements ZipExtraField {
        private static final byte[] DATA = {2, 0, 'A', 'E', 3, 0, 0};

        @Override
        public ZipShort getHeaderId() {
            return new ZipShort(0x9901);
        }

        @Override
        public ZipShort getLocalFileDataLength() {
            return new ZipShort(DATA.length);
        }

        @Override
        public ZipShort getCentralDirectoryLength() {
            return new ZipShort(DATA.length);
        }

        @Override
        public byte[] getLocalFileDataData() {
            return DATA.clone();
        }

        @Override
        public byte[] getCentralDirectoryData() {
            return DATA.clone();
        }

        @Override
        public void parseFromLocalFileData(byte[] buffer, int offset, int length) {
        }

        @Override
        public void parseFromCentralDirectoryData(byte[] buffer, int offset, int length) {
        }
    }
}
