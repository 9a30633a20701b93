/*
 * Keeps one Serializable value in memory and mirrors it to an encrypted file whose name comes from
 * the subclass key, inside a directory named by the subclass. set replaces the memory value and
 * writes the file either on the calling thread or on AppUtils.executor; get returns the memory
 * value or, when it is null, loads and decrypts the file. Reads and writes of the value and file
 * are serialized on the instance monitor. The file holds a 4-byte big-endian length of the
 * serialized bytes followed by the encrypted data.
 */
package app.cache;

import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import app.concurrent.VoidTask;

import app.util.FileUtils;

import app.util.IoUtils;

import app.util2.AppUtils;

import cache.CacheCipher;

import codec.FileNameEncoder;

import com.fenlerel.util.SerializationUtils;

public abstract class SerializableFileCache {
    /** The value, if it was loaded **/
    public Serializable value = null;
    /** dir where the cache file is **/
    public File dir;

    public SerializableFileCache() {
        ensureDir();
    }

    public abstract String getKey();

    public abstract String getName();

    /**
     * The background write uses the value passed here, not whatever the field holds when the task
     * runs.
     */
    public final void set(final Serializable value, boolean sync) {
        synchronized (this) {
            this.value = value;
        }

        if (sync) {
            synchronized (this) {
                writeToFile(value);
            }
        }
        else {
            new VoidTask() {
                @Override
                public final void doInBackground() {
                    synchronized (SerializableFileCache.this) {
                        writeToFile(value);
                    }
                }
            }.executeOnExecutor(AppUtils.executor, new Void[0]);
        }
    }

    /**
     * Deletes any directory named exactly getName() and uses getName() plus "_e" instead; acts
     * only when dir is unset or has disappeared.
     */
    public final synchronized void ensureDir() {
        if (dir == null || !dir.exists()) {
            // remove the old dir, if left over
            File fallbackDir = new File(FileUtils.getCacheDirectory(), getName());

            if (fallbackDir.exists())
                FileUtils.deleteRecursively(fallbackDir);

            dir = new File(FileUtils.getCacheDirectory(), getName() + "_e");
            dir.mkdirs();
        }
    }

    public final File getFile() {
        String key = getKey();
        // A null or empty key maps to the file for "null", so such caches in one directory share
        // one file.
        String fileName = FileNameEncoder.encode(TextUtils.isEmpty(key) ? "null" : key);
        fileName = fileName + ".ebin";
        return new File(dir, fileName);
    }

    public synchronized Serializable get() {
        if (value != null)
            return value;

        System.currentTimeMillis();

        FileInputStream fis = null;
        InputStream cis = null;
        File toDelete = null;

        try {
            toDelete = getFile();

            if (!toDelete.exists())
                return value;

            fis = new FileInputStream(toDelete);

            // Reads the plaintext length prefix; any -1 from end of file makes the OR negative and
            // the file is treated as corrupt.
            int ch1 = fis.read();
            int ch2 = fis.read();
            int ch3 = fis.read();
            int ch4 = fis.read();
            if ((ch1 | ch2 | ch3 | ch4) < 0)
                throw new IOException();
            int dataLength = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);

            cis = CacheCipher.decryptStream(fis);

            // readFully takes exactly the prefixed number of decrypted bytes, e.g. a prefix of
            // 0,0,1,44 reads 300.
            byte[] bytes = new byte[dataLength];
            new DataInputStream(cis).readFully(bytes);

            value = (Serializable) SerializationUtils.getObject(bytes);
        } catch (Throwable e) {
            // unreadable cache file: drop it
            IoUtils.closeQuietly(cis);
            IoUtils.closeQuietly(fis);
            // A file that fails to open, decrypt or deserialize is deleted and null is returned,
            // since value is only assigned on success.
            if (toDelete != null)
                toDelete.delete();
            return value;
        }

        IoUtils.closeQuietly(cis);
        IoUtils.closeQuietly(fis);
        return value;
    }

    public final synchronized void clearMemory() {
        value = null;
    }

    /**
     * Not synchronized itself; set calls it while holding the instance lock.
     */
    public final void writeToFile(Serializable value) {
        InputStream cis = null;
        FileOutputStream fos = null;

        System.currentTimeMillis();
        try {
            ensureDir();
            File file = getFile();

            byte[] serialized = SerializationUtils.getBytes(value);

            cis = CacheCipher.encryptStream(new ByteArrayInputStream(serialized));
            fos = new FileOutputStream(file);

            // Length of the unencrypted serialized bytes, written big-endian before the cipher
            // output.
            int len = serialized.length;
            fos.write((len >>> 24) & 0xFF);
            fos.write((len >>> 16) & 0xFF);
            fos.write((len >>> 8) & 0xFF);
            fos.write((len >>> 0) & 0xFF);

            IoUtils.copy(cis, fos);
        } catch (Exception e) {
            Debug.assertCause(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }
}
