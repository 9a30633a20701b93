package zipformat;

import androidx.annotation.Nullable;

import com.fenlerel.office.exceptions.PasswordInvalidException;

import org.apache.commons.compress.archivers.zip.ExtraFieldUtils;
import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipMethod;
import org.apache.commons.compress.utils.BoundedInputStream;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import archive.crypt.AesExtraField;
import archive.crypt.AesInputStream;
import archive.crypt.AlraRexInputStream;
import archive.crypt.ZipTreeNode;
import check.PasswordCheckResult;

/**
 * An opened zip archive: its entries in file order, by name and as a folder tree, read with the
 * encoding chosen for names that carry no UTF-8 flag. Entries encrypted with the traditional
 * (ZipCrypto) or the AES scheme are decrypted with a password.
 */
public final class ZipArchiveFile implements Closeable {

    static {
        // entries carrying the AES field get it parsed as AesExtraField
        ExtraFieldUtils.register(AesExtraField.class);
    }

    /** method code of AES encrypted entries; the real method is in the AES extra field */
    public static final int AES_METHOD = 99;
    /** bytes of the authentication code that follows the AES encrypted data */
    public static final int AES_MAC_LENGTH = 10;

    public final File file;
    public final String fileName;
    /** encoding given for the names, null when none was chosen */
    @Nullable
    public final String encoding;
    public final ZipFile zip;
    /** the entries in the order of the central directory */
    public final ArrayList<ZipArchiveEntry> zipFiles;
    /** the entries by name; a name may occur more than once */
    public final HashMap<String, LinkedList<ZipArchiveEntry>> entriesByName = new HashMap<>();
    /** the folders and files of the archive */
    public final ZipTreeNode packedFiles;

    public ZipArchiveFile(File file, @Nullable String encoding) throws IOException {
        this.file = file;
        this.fileName = file.getName();
        this.encoding = encoding;
        this.zip = new ZipFile(file, encoding);
        this.zipFiles = Collections.list(zip.getEntries());
        for (ZipArchiveEntry entry : zipFiles) {
            LinkedList<ZipArchiveEntry> list = entriesByName.get(entry.getName());
            if (list == null) {
                list = new LinkedList<>();
                entriesByName.put(entry.getName(), list);
            }
            list.add(entry);
        }
        this.packedFiles = new ZipTreeNode(entriesByName.entrySet());
    }

    /**
     * True when a raw name holds bytes outside ASCII, which read differently in each encoding.
     */
    public static boolean needsEncoding(byte[] rawName) {
        for (byte b : rawName)
            if ((b & 0x80) != 0)
                return true;
        return false;
    }

    /**
     * True when no encoding was chosen and the entry's name is neither flagged UTF-8 nor given as
     * a Unicode path, yet holds bytes that read differently in each encoding.
     */
    public boolean needsEncoding(ZipArchiveEntry entry) {
        return encoding == null && !entry.getGeneralPurposeBit().usesUTF8ForNames()
                && entry.getExtraField(UnicodePathExtraField.UPATH_ID) == null
                && needsEncoding(entry.getRawName());
    }

    public boolean isEncrypted(ZipArchiveEntry entry) {
        return entry.getGeneralPurposeBit().usesEncryption();
    }

    /**
     * True when the data of the entry is stored or deflated (for AES entries: inside the
     * encryption), which is what getInputStream decodes for encrypted entries as well.
     */
    public static boolean isMethodSupported(ZipArchiveEntry entry) {
        int method = entry.getMethod();
        if (method == AES_METHOD) {
            ZipExtraField field = entry.getExtraField(AesExtraField.HEADER_ID);
            if (!(field instanceof AesExtraField))
                return false;
            method = ((AesExtraField) field).compressionMethod;
        }
        return method == ZipMethod.STORED.getCode() || method == ZipMethod.DEFLATED.getCode();
    }

    /**
     * The content of an entry. An encrypted entry needs its password; a missing or wrong one
     * throws PasswordInvalidException.
     */
    public InputStream getInputStream(ZipArchiveEntry entry, @Nullable String password) throws IOException {
        if (!isEncrypted(entry))
            return zip.getInputStream(entry);
        if (password == null)
            throw new PasswordInvalidException();
        InputStream raw = zip.getRawInputStream(entry);
        int method = entry.getMethod();
        InputStream plain;
        if (method == AES_METHOD) {
            long dataLength = entry.getCompressedSize() - AES_MAC_LENGTH;
            plain = new AesInputStream(new BoundedInputStream(raw, Math.max(dataLength, 0)), raw, entry, password);
            method = ((AesExtraField) entry.getExtraField(AesExtraField.HEADER_ID)).compressionMethod;
        } else {
            // With a data descriptor the header's check byte comes from the time, not the CRC, so
            // only entries without one are checked.
            PasswordCheckResult check = entry.getGeneralPurposeBit().usesDataDescriptor() ? null : new PasswordCheckResult();
            plain = new AlraRexInputStream(raw, password, entry, check);
            if (check != null && !check.valid) {
                plain.close();
                throw new PasswordInvalidException();
            }
        }
        if (method == ZipMethod.DEFLATED.getCode())
            return new InflaterInputStream(plain, new Inflater(true));
        if (method == ZipMethod.STORED.getCode())
            return plain;
        plain.close();
        throw new IOException("unsupported compression method " + method);
    }

    @Override
    public void close() throws IOException {
        zip.close();
    }
}
