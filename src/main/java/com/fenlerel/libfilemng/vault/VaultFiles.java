/*
 * Describes the on-disk layout of one vault: a directory named by the id under a storage root,
 * holding a data folder for content and small Base64 text files for salts, password hashes, the
 * key pair and the version. It also reads and writes those files and computes a SHA-256
 * fingerprint of the public key at construction. A vault is deleted by renaming its directory to a
 * .del name and then clearing all such trash in the background.
 */
package com.fenlerel.libfilemng.vault;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

import analytics2.Analytics;
import app.util2.DialogUtils;
import app.concurrent.VoidTask;
import app.filemng.saf.SafFiles;
import app.util.FileUtils2;
import app.util.IoUtils;

public final class VaultFiles
{
    public final File root;
    public final File dir;
    public final File contentDir;
    public final Uri vaultUri;
    public final File saltFile;
    public final File digestFile;
    public final File hashKeyFile;
    public final File publicKeyFile;
    public final File privateKeyFile;
    public final File versionFile;
    public final File newDigestFile;
    public final File newPrivateKeyFile;
    /**
     * SHA-256 of the decoded public key bytes as a String, or null when no public key file exists
     * or hashing fails; fixed at construction.
     */
    public final String keyHash;

    public VaultFiles(File root, String id)
    {
        this.root = root;
        dir = new File(root, id);
        contentDir = new File(dir, "data");
        vaultUri = Uri.fromFile(contentDir);
        digestFile = new File(dir, "pwhash");
        saltFile = new File(dir, "pwsalt");
        hashKeyFile = new File(dir, "fnsalt");
        publicKeyFile = new File(dir, "public");
        privateKeyFile = new File(dir, "private");
        versionFile = new File(dir, "version");
        newPrivateKeyFile = new File(dir, "new_private");
        newDigestFile = new File(dir, "new_pwhash");
        // computeKeyHash runs while keyHash is still unassigned and so null, which makes it
        // compute rather than return a cached value.
        keyHash = computeKeyHash();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Base64 helper methods
    ///////////////////////////////////////////////////////////////////////////

    public static byte[] readBytes(File src) throws IOException
    {
        String str = FileUtils2.readFileAsString(src);
        // Flags must match writeBytes. trim() drops the trailing newline that writeBytes
        // appends.
        return Base64.decode(str.trim(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static void writeBytes(File dst, byte[] data) throws IOException
    {
        // The content goes to a temporary file beside the target and is then renamed to the target
        // name, so the target name is taken only after all content is written; a failed rename
        // raises IOException.
        File tmp = SafFiles.createTempFile(dst.getName() + "_", dst.getParentFile());
        SafFiles.writeString(tmp, Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "\n"); // POSIX terminator!
        if (!SafFiles.rename(tmp, dst.getName()))
            throw new IOException();
        ConcurrentHashMap<String, Uri> uriCache = UriOps.uriCache;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Vault deletion
    ///////////////////////////////////////////////////////////////////////////

    public final void deleteVault(boolean vaultReset)
    {
        final String storage = Vault.getStorageName();
        // Example: vault directory "0" deleted at time 12345 ms becomes "0_12345.del"; the
        // timestamp makes names from separate deletions differ.
        String trashName = dir.getName() + '_' + System.currentTimeMillis() + ".del";
        final File trashDir = new File(root, trashName);
        // The rename runs on the calling thread, so the vault path is gone before any of the
        // background work starts.
        SafFiles.rename(dir, trashName);
        new VoidTask() {
            @Override
            public final void doInBackground() {
                long t1 = System.currentTimeMillis();

                // count the vault's data files via MediaStore
                Cursor cursor = null;
                int filesCount;
                try
                {
                    // Counts indexed, non-empty .dat files under the old content path, matched by
                    // a LIKE on the _data column; the count is used only for analytics.
                    cursor = BaseApplication.get().getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                            "_size is not null  and _size > 0  and _data like ?", new String[] { contentDir + "/%.dat" },
                            null);
                    filesCount = cursor.getCount();
                }
                catch (Throwable e)
                {
                    Debug.logException(e);
                    // -1 marks a failed query in the logged event.
                    filesCount = -1;
                }
                finally
                {
                    IoUtils.closeQuietly(cursor);
                }

                long t2 = System.currentTimeMillis();
                if (Analytics.LOGGING_ENABLED)
                {
                    String msg = "countViaMediaStore() took " + (t2-t1) + " ms";
                    Log.println(Log.DEBUG, Analytics.TAG, msg);
                }

                // Counts the entries of the data folder that now sits inside the trash directory,
                // or gives -1 when it cannot be listed.
                String[] list = new File(trashDir, contentDir.getName()).list();
                int rootItems = list != null ? list.length : -1;

                // vaultReset chooses the analytics event: a reset event or a toolbar deletion
                // event.
                if (vaultReset)
                {
                    Analytics.logStorageEvent("vault_reset", storage,
                            "files_count", filesCount, "root_items", rootItems);
                }
                else
                {
                    Analytics.logMsEvent("vault_deletion_from_toolbar", "storage", storage,
                            "files_count", filesCount, "root_items", rootItems);
                }

                UriOps.notifyMediaStore(dir);
                UriOps.notifyMediaStore(trashDir);

                // Every .del entry in the root is deleted, including any left over from earlier
                // deletions.
                File[] files = root.listFiles();
                if (files == null)
                    return;

                boolean ok;
                for (File trash : files)
                {
                    if (trash.getName().endsWith(".del"))
                    {
                        ok = false;
                        SafStatus status = SafFiles.getFileSafStatus(trash);
                        // The deletion route depends on SAF status: plain recursive deletion when
                        // unprotected, DocumentFile deletion when conversion is needed. Any other
                        // status, or a thrown error, leaves ok false, which the assert reports.
                        if (status == SafStatus.NOT_PROTECTED)
                        {
                            ok = FileListEntry.deleteRecursively(trash);
                        }
                        else if (status == SafStatus.CONVERSION_NEEDED)
                        {
                            DocumentFile df = SafFiles.documentFileFromFile(trash);
                            if (df != null)
                            {
                                BaseEntry dfe = new DocumentFileEntry(df);
                                try
                                {
                                    dfe.delete();
                                    ok = true;
                                }
                                catch (Throwable e)
                                {
                                    // fall through
                                }
                            }
                        }
                        Debug.checkAssertReport(ok);
                    }
                }
            }
        }.executeOnExecutor(DialogUtils.EXECUTOR);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper methods
    ///////////////////////////////////////////////////////////////////////////

    public final File fileFor(String suffix)
    {
        // Example: suffix "abc" gives the file "fpKey-abc" inside the vault directory.
        return new File(dir, "fpKey-" + suffix);
    }

    public final String computeKeyHash()
    {
        File pk = publicKeyFile;
        // Without a public key file the result is null and no hashing happens.
        if (pk.exists())
        {
            if (keyHash != null)
                return keyHash;
            try
            {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // The digest bytes become a String in the platform default charset, so the result
                // works as an opaque comparison key rather than readable text.
                return new String(md.digest(readBytes(pk)));
            }
            catch (Exception e)
            {
                Debug.assertCause(e);
            }
        }
        return null;
    }

    public final boolean contains(Uri uri)
    {
        return UriOps.isSameFile(contentDir, uri);
    }
}
