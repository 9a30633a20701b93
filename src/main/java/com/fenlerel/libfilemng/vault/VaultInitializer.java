/*
 * Sets up a vault's files on disk. createKeys needs name to be set first. It writes a fresh salt,
 * then a name blob and the wrapped private key, both built from name and that salt, along with the
 * public key and a signature, and it fills in keys. hasValidFiles moves temporary private-key and
 * name blobs to their final names.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.security.SecureRandomHolder;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.safpermrequest.SafUtils;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class VaultInitializer {
    @NonNull
    public final VaultPaths paths;
    public int version = -1;
    public String name;
    public VaultKeyInfo keys;

    public VaultInitializer(@NonNull VaultPaths paths, @Nullable String pendingName) {
        this.paths = paths;
        this.name = pendingName;
    }

    /**
     * Returns false when there is no temporary name blob. Otherwise it renames the temporary
     * private key, if present, and then the name blob, so the name blob is renamed only if the key
     * rename succeeded.
     */
    public final boolean hasValidFiles() {
        if (!paths.tempNameBlob.exists()) {
            return false;
        }
        // tmp blobs ready
        if (paths.tempPrivateKey.exists()) {
            boolean privKeySaveOK = SafUtils.renameFile(paths.tempPrivateKey,
                paths.privateKeyFile.getName());
            if (!Debug.assertTrue(privKeySaveOK)) {
                return false;
            }
        }
        boolean nameBlobSaveOK = SafUtils.renameFile(paths.tempNameBlob,
            paths.nameBlob.getName());
        return Debug.assertTrue(nameBlobSaveOK);
    }

    @WorkerThread
    public boolean createKeys(KeyPair kp) {
        // Without a name there is nothing to wrap with, so no files are written.
        if (Debug.assertFalse(name == null)) {
            return false;
        }

        try {
            byte[] dataSalt = new byte[64];

            SecureRandomHolder.RANDOM.nextBytes(dataSalt);
            VaultPaths.writeBytes(paths.salt, dataSalt);

            // The wrapper combines name with the 64-byte salt just saved, and it produces both the
            // name blob and the wrapped private key below.
            VaultCrypto.Wrapper w = new VaultCrypto.Wrapper(name, dataSalt);

            VaultPaths.writeBytes(paths.nameBlob, w.encode());

            byte[] keysSalt = new byte[64];
            SecureRandomHolder.RANDOM.nextBytes(keysSalt);

            PublicKey pk = kp.getPublic();
            keys = new VaultKeyInfo(keysSalt, pk);
            VaultPaths.writeBytes(paths.publicKeyFile, pk.getEncoded());

            PrivateKey privateKey = kp.getPrivate();
            VaultPaths.writeBytes(paths.privateKeyFile, w.wrap(privateKey));
            VaultPaths.writeBytes(paths.signatureFile, keys.signature);
            return true;
        } catch (IOException e) {
            Debug.logException(e);
        }
        return false;
    }
}
