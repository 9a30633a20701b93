/*
 * Builds a tree of the paste source by recursion. Each node weighs 1 plus, for files, its size in
 * whole KiB; a directory adds its children's weights. Files chosen for streaming go into the
 * caller's considerStreaming list instead of becoming child nodes. Those files only set
 * hasLeafEntries and add no weight. Vault folders skip entries unless the vault store exists, is
 * unlocked and accepts the name.
 */
package com.fenlerel.libfilemng.copypaste;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.vault.VCrypto;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultManager;
import com.fenlerel.libfilemng.vault.VaultStore;
import com.fenlerel.office.exceptions.CanceledException;
import filesource.FileEntry;

import app.connect2.ConfigOverrides;

import java.util.ArrayList;

public final class PasteTreeNode
{
    public long weight; // 1 per entry plus file sizes in KiB, summed over children
    public boolean isDirectory;
    public FileEntry entry;
    public Uri uri;

    public boolean hasLeafEntries;
    public ArrayList<PasteTreeNode> children;

    public interface PasteTaskHost {
    }

    @Override
    public final @NonNull String toString()
    {
        if (entry == null)
            return "null";
        return (entry.isDirectory() ? "D" : "F") + " \u2503 " + entry.getName();
    }

    public PasteTreeNode(@Nullable PasteTaskHost host, @NonNull PasteTask task, @NonNull FileEntry rootEntry, long streamingThreshold, @Nullable ArrayList<FileEntry> considerStreaming) throws Throwable
    {
        // Checked at every node, so a cancel stops even a deep scan with CanceledException.
        if (task.isCancelled())
            throw new CanceledException();
        weight = 1;
        entry = rootEntry;
        uri = rootEntry.getUri();
        isDirectory = rootEntry.isDirectory();
        if (!isDirectory)
        {
            long size = rootEntry.getSize();
            // Integer division: a 5000-byte file adds 4, giving weight 5. Size 0 or negative keeps
            // weight 1.
            if (size > 0)
                weight += size / 1024;
            return;
        }
        FileEntry[] array = UriOps.enumFolder(rootEntry.getUri(), true, null);
        // An empty or unlistable directory leaves children null, so readers must handle null
        // children.
        if (array == null || array.length == 0)
            return;
        boolean isVault = Vault.contains(rootEntry.getUri());
        final int arraySize = array.length;
        children = new ArrayList<>(arraySize);
        for (int i = 0; i < arraySize; i++)
        {
            FileEntry item = array[i];
            if (isVault)
            {
                final String name = item.getFileName();
                VaultStore gvs = VaultManager.getInstance();
                if (gvs == null || !gvs.isUnlocked() || !VCrypto.acceptName(name))
                    continue;
            }
            // Streaming leaves are neither children nor counted in weight.
            if (addLeaf(host, item, streamingThreshold, considerStreaming))
                hasLeafEntries = true;
            else
            {
                PasteTreeNode child = new PasteTreeNode(host, task, item, streamingThreshold, considerStreaming);
                weight += child.weight;
                children.add(child);
            }
        }
    }

    /**
     * Returns true when the leaf was appended to considerStreaming. The first branch applies
     * whenever a host is given and both flags are set, and it then appends even directories.
     */
    public static boolean addLeaf(@Nullable PasteTaskHost host, @NonNull FileEntry leaf, long streamingThreshold, @Nullable ArrayList<FileEntry> considerStreaming)
    {
        if (host != null && ConfigOverrides.isAutoEula() && ClientResult.force21MBLimitAfter1MB != 0)
        {
            considerStreaming.add(leaf);
            return true;
        }
        if (streamingThreshold < 0 || considerStreaming == null || leaf.isDirectory())
            return false;
        if (leaf.isExcludedFromStreaming())
            return false;
        // For example, with a threshold of 1048576, a 2 MiB file is added and a 500 KiB file stays
        // a normal child. Equal size is not added.
        if (leaf.getSize() <= streamingThreshold)
            return false;
        considerStreaming.add(leaf);
        return true;
    }

    public PasteTreeNode() throws Throwable
    {
        throw null;
    }

    /**
     * Leaves every field at its default value, with null entry and children.
     */
    public PasteTreeNode(int ignored)
    {
    }
}
