/*
 * Tracks, in process-wide static state, where the vault lives on disk and which vault is in use. A
 * directory holds a vault when it contains a file named 0. refreshVault finds the SD card vault
 * directory, chooses the active directory between it and the internal one, and rebuilds
 * activeVault only when that directory changed. A thread's own vault in threadVault overrides
 * activeVault in getCurrentVault.
 */
package com.fenlerel.libfilemng.vault;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileUtils;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;
import com.fenlerel.util.sdenv.StorageType;

import app.auth.AppSettings;

import uris.DocumentUriUtils;

import storage.StoragePathUtils;

import java.io.File;

public class VaultStorage {

    public static final File defaultDir = new File(Environment.getExternalStorageDirectory(), ".file_commander_vault");

    public static boolean preferSdCard = true;
    public static File activeDir;
    public static File sdCardDir;

    public static VaultInstance activeVault;

    public static boolean isVaultUri(Uri uri) {
        if (uri == null)
            return false;

        // URIs with the storage scheme are first turned into a path-based URI so the containment
        // checks below compare like with like; one with no resolvable path is not a vault URI.
        if ("storage".equals(uri.getScheme())) {
            String path = DocumentFileUtils.getFullPath(uri);
            if (path == null) {
                return false;
            }
            uri = DocumentUriUtils.fromPath(path);
        }

        if (UriOps.isFileInsideUri(defaultDir, uri))
            return true;

        File sd = getSdCardDir();
        return sd != null && UriOps.isFileInsideUri(sd, uri);
    }

    public static synchronized void setPreferSdCard(boolean preferSdCard) {
        if (VaultStorage.preferSdCard == preferSdCard)
            return;

        VaultStorage.preferSdCard = preferSdCard;
        refreshVault();
    }

    public static final ThreadLocal<VaultInstance> threadVault = new ThreadLocal<VaultInstance>();;

    @Nullable // active vault or one for the current thread
    public synchronized static VaultInstance getCurrentVault() {
        VaultInstance vault = threadVault.get();
        return vault != null ? vault : activeVault;
    }

    public synchronized static File getActiveDir() {
        return activeDir;
    }

    public synchronized static File getSdCardDir() {
        return sdCardDir;
    }

    public synchronized static boolean isVaultPresent() {
        // True only when a 0 file exists in both the internal and the SD card directory; with no
        // SD card directory it is false.
        return new File(defaultDir, "0").exists() && sdCardDir != null && new File(sdCardDir, "0").exists();
    }

    public synchronized static void refreshVault() {
        Debug.assertTrue(BaseApplication.hasReadStoragePermission());
        findSdCardDir();
        selectActiveDir();

        // When the chosen directory already matches the current vault's root, the existing
        // instance is kept instead of rebuilt.
        if (activeVault != null && activeDir.equals(activeVault.info.rootDir))
            return; // no change

        if (SafUtils.fileExists(new File(activeDir, "0"))) {
            activeVault = new VaultInstance(getActiveDir(), "0", null, false);
        } else {
            activeVault = null;
        }
    }

    /**
     * This method is unsynchronized; refreshVault calls it while holding the class lock. Example:
     * with an SD directory where only the internal 0 exists, internal wins. If both or neither
     * exist, preferSdCard decides.
     */
    public static void selectActiveDir() {
        if (sdCardDir == null)
            activeDir = defaultDir;
        else {
            boolean haveInternal = SafUtils.fileExists(new File(defaultDir, "0"));
            boolean haveSD = SafUtils.fileExists(new File(sdCardDir, "0"));

            if (haveInternal && !haveSD) {
                activeDir = defaultDir;
            }
            else if (!haveInternal && haveSD) {
                activeDir = sdCardDir;
            } else {
                activeDir = preferSdCard ? sdCardDir : defaultDir;
            }
        }
    }

    public static void findSdCardDir()
    {
        sdCardDir = null;

        if (AppSettings.isSet("nosd")) {
            return;
        }

        // only the first external storage is considered
        for (String path : StoragePathUtils.getStoragePaths()) {
            if (StoragePathUtils.getStorageType(path) != StorageType.EXTERNAL)
                continue;

            File dir = new File(path, ".file_commander_vault");
            // A read-only SD card yields no SD directory, and the loop still stops after the first
            // external storage.
            if (SafUtils.getFileStatus(dir) != SafStatus.READ_ONLY)
                sdCardDir = dir;
            break;
        }
    }

}
