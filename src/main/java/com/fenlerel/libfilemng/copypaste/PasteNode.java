package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.login.FeatureFlags;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.office.exceptions.CanceledException;
import filesource.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of the entries to paste, with their sizes in KB.
 */
public final class PasteNode {

    public Uri uri;
    public FileEntry file;
    public ArrayList<PasteNode> children;
    public boolean isDirectory;
    public boolean hasSkipped;
    public long sizeKb;


    // context may be null
    public PasteNode(@Nullable PasteContext context, @NonNull AsyncTask<?, ?, ?> task, Uri uri, @NonNull List<FileEntry> children,
                     long maxUploadSize, @Nullable List<FileEntry> skipped) throws Throwable {
        this.uri = uri;
        this.children = new ArrayList<>(children.size());
        for (FileEntry e : children) {
            if (collectSkipped(context, e, maxUploadSize, skipped)) {
                // A skipped entry is left out of the tree and adds nothing to sizeKb.
                hasSkipped = true;
                continue;
            }
            PasteNode node = new PasteNode(context, task, e, maxUploadSize, skipped);
            // A skip anywhere below is passed up to the root.
            hasSkipped |= node.hasSkipped;
            this.sizeKb += node.sizeKb;
            this.children.add(node);
        }
    }

    // adds the entry to result and returns true when it has to be skipped
    public static boolean collectSkipped(@Nullable PasteContext context, @NonNull FileEntry e, long maxUploadSize, @Nullable List<FileEntry> result) {
        // do/while(false) only lets the upload-limit test break straight to the skip path below.
        do {
            // With a context, the feature flags on and a non-zero test limit, every entry is
            // skipped.
            if (context != null && Boolean.TRUE.equals(FeatureFlags.enabled) && PasteDialogController.uploadLimitTest != 0) {
                break;
            }
            // A negative limit never skips. Entries whose isDirectory() is true are never skipped
            // by size either.
            if (maxUploadSize < 0 || e.isDirectory()) {
                return false;
            }
            if (e.isSelected()) {
                return false;
            }
            if (e.getDecryptedSize() <= maxUploadSize) {
                return false;
            }
        } while (false);
        // result is only used on this path, so it must be non-null whenever an entry can be
        // skipped.
        result.add(e);
        return true;
    }

    // maxUploadSize < 0 means no limit
    public PasteNode(@Nullable PasteContext context, @NonNull AsyncTask<?, ?, ?> task, @NonNull FileEntry e, long maxUploadSize, @Nullable List<FileEntry> result) throws Throwable {
        // Checked once per entry, so cancelling stops even a deep walk by throwing
        // CanceledException.
        if (task.isCancelled())
            throw new CanceledException();
        // Example: a 5000-byte entry gives 1 + 5000/1024 = 1 + 4 = 5. A 1000-byte entry gives 1.
        sizeKb = 1; // counts the entry itself
        file = e;
        uri = file.getUri();
        // The entry counts as a directory exactly when isDirectory() returns true, and only then
        // are its children listed.
        isDirectory = file.isDirectory();
        if (!isDirectory) {
            long length = file.getDecryptedSize();
            if (length > 0L) {
                sizeKb += (length / 1024);
            }
            return;
        }
        FileEntry[] children = UriOps.listEntries(file.getUri(), true);
        // An empty or unlistable directory keeps children null and sizeKb 1.
        if (children == null || children.length == 0) {
            return;
        }
        Uri uri = file.getUri();
        boolean opStopped = Vault.stopped;
        boolean isVaultContent = VaultUtils.isVaultUri(uri);
        this.children = new ArrayList<>(children.length);
        for (FileEntry c : children) {
            // Inside vault content, only entries that Vault recognises as vault files are kept.
            if (isVaultContent && !Vault.isVaultFile(c.getFileName()))
                continue;
            if (collectSkipped(context, c, maxUploadSize, result)) {
                hasSkipped = true;
                continue;
            }
            PasteNode node = new PasteNode(context, task, c, maxUploadSize, result);
            hasSkipped |= node.hasSkipped;
            // A directory's size is 1 plus the sizes of all kept descendants.
            sizeKb += node.sizeKb;
            this.children.add(node);
        }
    }

    @NonNull
    @Override
    public final String toString() {
        if (file == null)
            return "null";
        // Prints "D" or "F" from the same isDirectory() test, then the name.
        return (file.isDirectory() ? "D" : "F") + " " + '\u2503' + " " + file.getName();
    }

    /**
     * Marker type. A non-null context lets collectSkipped apply the upload-limit test.
     */
    public interface PasteContext {

    }
}
