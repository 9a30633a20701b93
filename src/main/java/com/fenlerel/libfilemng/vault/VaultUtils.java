/*
 * Tracks where vaults live: a fixed default root on primary storage, an optional root on removable
 * storage, the root in use and the current vault object. refresh rescans storage and must run with
 * read permission before the cached roots and the current vault match the device. A thread can
 * override the current vault through threadVault.
 */
package com.fenlerel.libfilemng.vault;

import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.util.sdenv.StorageType;

import java.io.File;
import java.util.List;

import app.connect.login.FeatureFlags;
import app.filemng.saf.SafFiles;
import storage.StorageVolumeManager;
import app.storage.uri.StorageUriUtils;

public final class VaultUtils
{
    public static final File defaultDir = new File(Environment.getExternalStorageDirectory(),
                                                    ".file_commander_vault");

    public static File externalDir;
    public static File activeDir;
    public static VaultDirectory currentVault;

    /**
     * Decides the active root when vaults exist in both places or in neither.
     */
    public static boolean preferExternal = true;
    public static final ThreadLocal<VaultDirectory> threadVault = new ThreadLocal<>();

    public static boolean isVaultUri(Uri uri)
    {
        if (uri == null)
            return false;

        // Storage-scheme URIs are first mapped to a file path so they can be compared with the
        // vault roots; one that cannot be mapped is not a vault.
        if ("storage".equals(uri.getScheme()))
        {
            String path = StorageUriUtils.getStoragePath(uri);
            if (path == null)
                return false;

            uri = Uri.fromFile(new File(path));
        }

        if (UriOps.isSameFile(VaultUtils.defaultDir, uri))
            return true;

        File dir = getExternalDir();
        if (dir != null && UriOps.isSameFile(dir, uri))
            return true;

        return false;
    }

    public synchronized static @Nullable VaultDirectory getCurrentVault()
    {
        VaultDirectory vault = threadVault.get();
        if (vault != null)
            return vault;
        return currentVault;
    }

    public synchronized static boolean isVaultReady()
    {
        // Both locations must hold a "0" entry for this to be true; a vault in only one location
        // gives false.
        boolean active = new File(defaultDir, "0").exists();
        boolean external = externalDir != null && new File(externalDir, "0").exists();
        return active && external;
    }

    public synchronized static void refresh()
    {
        Debug.checkAssert(BaseApplication.hasReadStoragePermission());
        findExternalDir();
        updateActiveDir();
        // Keeps the existing VaultDirectory when the active root has not changed.
        if (currentVault != null && activeDir.equals(currentVault.files.root))
            return;
        // A new VaultDirectory is built only when the active root holds a "0" entry; otherwise
        // there is no current vault.
        currentVault = SafFiles.exists(new File(getActiveDir(), "0")) ?
                       new VaultDirectory(getActiveDir(), null, false) : null;
    }

    public static void updateActiveDir()
    {
        // no removable storage -> default
        if (externalDir == null)
        {
            activeDir = defaultDir;
            return;
        }

        // one location -> choose that one
        boolean active = SafFiles.exists(new File(defaultDir, "0"));
        boolean external = SafFiles.exists(new File(externalDir, "0"));
        // Example: a vault present only on the card makes the card active even when preferExternal
        // is false.
        if (active && !external)
        {
            activeDir = defaultDir;
            return;
        }
        if (!active && external)
        {
            activeDir = externalDir;
            return;
        }

        // both or neither location -> choose by preference
        activeDir = preferExternal ? externalDir : defaultDir;
    }

    public static void findExternalDir()
    {
        externalDir = null;

        // check if sd card is disabled
        if (FeatureFlags.isEnabled("nosd"))
            return;

        // collect all storage paths
        final List<String> volumes = StorageVolumeManager.scanVolumes();
        for (String path : volumes)
        {
            // Only the first external volume is considered; if its vault folder is read-only,
            // externalDir stays null and no other volume is tried.
            if (StorageVolumeManager.getStorageTypeOfPath(path) != StorageType.EXTERNAL)
                continue;
            File dir = new File(path, ".file_commander_vault");
            if (SafFiles.getFileSafStatus(dir) != SafStatus.READ_ONLY)
                externalDir = dir;
            break;
        }
    }

    public synchronized static File getActiveDir()
    {
        return activeDir;
    }

    public synchronized static File getExternalDir()
    {
        return externalDir;
    }
}
