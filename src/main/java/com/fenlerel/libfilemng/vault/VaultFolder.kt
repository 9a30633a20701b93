/*
 * Maps one vault directory onto its fixed layout of key, hash, salt, version and data files. It
 * exposes the SHA-256 hash of the stored public key. Deleting a vault renames the folder to a
 * timestamped ".del" name at once, so the original path is gone right away. A background task then
 * counts media files and folder items, logs an analytics event and deletes leftovers. The
 * companion writes and reads key material as URL-safe, unpadded Base64 text, using a temp file and
 * a rename for writes.
 */
package com.fenlerel.libfilemng.vault

import com.fenlerel.android.BaseApplication
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.documentfile.provider.DocumentFile
import com.fenlerel.android.ui.Debug
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.entry.BaseEntry
import com.fenlerel.libfilemng.entry.DocumentFileEntry
import com.fenlerel.libfilemng.entry.FileListEntry
import com.fenlerel.libfilemng.safpermrequest.SafPermUtils
import com.fenlerel.libfilemng.safpermrequest.SafStatus
import com.fenlerel.office.analytics.Analytics2
import com.fenlerel.office.util.UiUtils
import app.concurrent.VoidTask
import app.util.FileUtils2
import com.fenlerel.util.StreamUtils
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * File names inside the vault folder; the new_ variants sit alongside the current private key and
 * password hash files.
 */
private const val PUBLIC_KEY_FILE = "public"
private const val PRIVATE_KEY_FILE = "private"
private const val VERSION_FILE = "version"
private const val NEW_PRIVATE_KEY_FILE = "new_private"
private const val NEW_PWHASH_FILE = "new_pwhash"

private const val PWHASH_FILE = "pwhash"
private const val PWSALT_FILE = "pwsalt"
private const val FNSALT_FILE = "fnsalt"

/**
 * Each path is derived from root plus name, so building a VaultFolder never touches the disk
 * except to read the public key for publicKeyHash.
 */
class VaultFolder(val root: File, name: String) {
    val folder = File(root, name)
    val dataDir = File(folder, "data")
    val dataUri: Uri = Uri.fromFile(dataDir)

    val pwHashFile = File(folder, PWHASH_FILE)
    val pwSaltFile = File(folder, PWSALT_FILE)
    val fnSaltFile = File(folder, FNSALT_FILE)

    val publicKeyFile = File(folder, PUBLIC_KEY_FILE)
    val privateKeyFile = File(folder, PRIVATE_KEY_FILE)
    val versionFile = File(folder, VERSION_FILE)
    val newPrivateKeyFile = File(folder, NEW_PRIVATE_KEY_FILE)
    val newPwHashFile = File(folder, NEW_PWHASH_FILE)

    /**
     * Computed once during construction; null when there is no public key file or when reading or
     * hashing it fails.
     */
    val publicKeyHash: String? = computePublicKeyHash()

    /**
     * Digests the decoded key bytes rather than the Base64 text, then turns the 32-byte digest
     * into a String.
     */
    fun computePublicKeyHash(): String? {
        if (!publicKeyFile.exists())
            return null

        publicKeyHash?.let {
            return it
        }
        return try {
            val sha256 = MessageDigest.getInstance("SHA-256")
            val hash = sha256.digest(readBase64File(publicKeyFile))
            String(hash)
        } catch (e: Exception) {
            Debug.wtf(e)
            null
        }
    }

    fun deleteVault(isReset: Boolean) {
        val sLabel = Vault.getStorageLabel()
        // rename first, then count, log and delete in the background
        val todelete = File(root, folder.name + "_" + System.currentTimeMillis() + ".del")
        // The rename comes first so the vault vanishes immediately, even though counting and
        // deleting happen later on the background executor.
        SafPermUtils.rename(folder, todelete.name)
        object : VoidTask() {
            override fun doInBackground() {
                var insideCount = -1
                var outsideCount = -1
                val t0 = System.currentTimeMillis()
                var cursor: Cursor? = null
                try {
                    // Counts MediaStore rows with a positive size whose path matches
                    // dataDir/%.dat, giving the "files_count" value, or -1 if the query fails.
                    cursor = BaseApplication.get().contentResolver.query(
                        UriOps.filesUri, null,
                        MediaStore.Files.FileColumns.SIZE + " is not null " +
                                " and " + MediaStore.Files.FileColumns.SIZE + " > 0 " +
                                " and " + MediaStore.Files.FileColumns.DATA + " like ?",
                        arrayOf(dataDir.toString() + "/%.dat"),
                        null
                    )
                    outsideCount = cursor!!.count
                } catch (e: Throwable) {
                    // Assertion reporting runs inside try so the cursor is closed even if
                    // reporting throws; nulling it afterwards prevents a second close.
                    try {
                        Debug.handleAssrt(null, e, false, true)
                    } finally {
                        StreamUtils.closeQuietly(cursor)
                    }
                    // already closed above
                    cursor = null
                }
                cursor?.close()
                val delta = System.currentTimeMillis() - t0
                if (Analytics2.DEBUG) {
                    DebugLogger.e(Analytics2.TAG, "countViaMediaStore() took $delta ms", null, true, null)
                }
                // Counts the direct children of the renamed data directory; stays -1 if that
                // directory cannot be listed, and a reset or a toolbar deletion picks the event
                // name below.
                val toDelArray = File(todelete, dataDir.name).list()
                if (toDelArray != null) {
                    insideCount = toDelArray.size
                }
                if (isReset) {
                    Analytics2.logEvent(
                        "vault_reset",
                        "storage", sLabel,
                        "files_count", outsideCount,
                        "root_items", insideCount
                    )
                } else {
                    Analytics2.logEvent(
                        "msevent",
                        "name", "vault_deletion_from_toolbar",
                        "storage", sLabel,
                        "files_count", outsideCount,
                        "root_items", insideCount
                    )
                }

                UriOps.updateMediaStoreInBackground(this@VaultFolder.folder)
                UriOps.updateMediaStoreInBackground(todelete)

                // Sweeps every ".del" entry in root, not just this one, so leftovers from earlier
                // deletions that failed are retried here.
                val dels = root.listFiles()
                    ?: return
                for (f in dels) {
                    if (!f.name.endsWith(".del")) continue
                    var ok = false
                    // Plain file deletion is used when SAF does not protect the path; otherwise
                    // deletion goes through a DocumentFile entry, and any other status leaves ok
                    // false.
                    val safStatus = SafPermUtils.getFileStatus(f)
                    if (safStatus === SafStatus.NOT_PROTECTED) {
                        ok = FileListEntry.deleteRecursively(f)
                    } else if (safStatus === SafStatus.CONVERSION_NEEDED) {
                        val docFile: DocumentFile? = SafPermUtils.getDocumentFile(f)
                        if (docFile != null) {
                            val ope: BaseEntry = DocumentFileEntry(docFile)
                            try {
                                ope.deleteSync()
                                ok = true
                            } catch (e: Throwable) {
                            }
                        }
                    }
                    // Reports an assertion for every ".del" entry that could not be removed.
                    Debug.handleAssrt(null, null, ok, true)
                }
            }
        }.executeOnExecutor(UiUtils.BACKGROUND_EXECUTOR)
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun writeBase64File(file: File, bytes: ByteArray?) {
            // The content goes to "<name>_" first and is renamed over the target, so readers see
            // either the old file or the complete new one.
            val fileName = file.name + "_"
            val tempSaf = SafPermUtils.resolveFile(file.parentFile, fileName)
            // Flags drop padding and line breaks; for example 3 bytes give 4 characters and 1 byte
            // gives 2, followed by one newline.
            val encoded = Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.URL_SAFE or Base64.NO_WRAP) + "\n"
            SafPermUtils.writeString(tempSaf, encoded)
            // A failed rename throws IOException and leaves the temp file next to the target.
            if (!SafPermUtils.rename(tempSaf, file.name)) throw IOException()
            if (UriOps.testHooks != null) {
                UriOps.testHooks.onCrashableStep()
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readBase64File(file: File): ByteArray {
            // Trims the trailing newline and any other characters up to space before decoding with
            // the same flags used for writing.
            val encoded = FileUtils2.readString(file).trim { it <= ' ' }
            return Base64.decode(encoded, Base64.NO_PADDING or Base64.URL_SAFE or Base64.NO_WRAP)
        }
    }
}
