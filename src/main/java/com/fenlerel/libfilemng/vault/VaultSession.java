/*
 * Ties a VaultFolder to an optional name and its key info, and writes the key files for a new
 * vault. initKeys creates a random 64-byte password salt, derives crypto parameters from the name
 * and that salt, and then writes the salt, a password hash, the public key, the encrypted private
 * key and a random 64-byte file-name salt as Base64 files in the folder. renameFile renames one
 * file to another file's name.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.cache.CacheCrypt;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.safpermrequest.SafPermUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

public final class VaultSession
{
    @NonNull public final VaultFolder folder;

    public VaultKeyInfo keys;
    @Nullable public String name;

    @SuppressWarnings("unused")
    public int keySlot = -1;

    public VaultSession(@NonNull VaultFolder folder, @Nullable String name)
    {
        this.folder = folder;
        this.name = name;
    }

    /**
     * Only metaFile's name is used, not its path; the test hook runs after the rename attempt, and
     * the result is passed through Debug.assrt before it is returned.
     */
    public static boolean renameFile(File file, File metaFile)
    {
        boolean fileRenamed = SafPermUtils.renameTo(file, metaFile.getName());
        if (UriOps.testHooks != null)
            UriOps.testHooks.onCrashableStep();
        return Debug.assrt(fileRenamed);
    }

    @WorkerThread
    public final boolean initKeys(KeyPair keys)
    {
        final VaultFolder layout = folder;

        // A null name stops setup before any file is written.
        if (Debug.wtf(this.name == null))
            return false;

        // Each write can throw IOException; a failure partway through returns false but leaves the
        // files already written in place.
        try
        {
            ////////////////////////////////////////////////////////////
            // Write password salt
            ////////////////////////////////////////////////////////////
            final byte[] pwSalt = new byte[64];
            CacheCrypt.random.nextBytes(pwSalt);
            VaultFolder.writeBase64File(layout.pwSaltFile, pwSalt);

            ////////////////////////////////////////////////////////////
            // Write password hash + salt
            ////////////////////////////////////////////////////////////

            final VCrypto.CryptoParams crypto =
                new VCrypto.CryptoParams(this.name, pwSalt);

            VaultFolder.writeBase64File(
                layout.pwHashFile,
                VCrypto.hashPassword(
                    crypto.secretKey.getEncoded(),
                    crypto.hashSalt
                )
            );

            ////////////////////////////////////////////////////////////
            // Write file name crypto salt
            ////////////////////////////////////////////////////////////

            final byte[] fnSalt = new byte[64];
            CacheCrypt.random.nextBytes(fnSalt);
            // keys is assigned before the remaining writes, so it stays set even if one of them
            // fails.
            this.keys = new VaultKeyInfo(fnSalt, keys.getPublic());
            VaultFolder.writeBase64File(layout.publicKeyFile, keys.getPublic().getEncoded());
            VaultFolder.writeBase64File(
                layout.privateKeyFile,
                crypto.encryptPrivateKey(keys.getPrivate())
            );
            VaultFolder.writeBase64File(layout.fnSaltFile, this.keys.keyBytes);
        }
        catch (IOException e)
        {
            Debug.report(null, e, false, true);
            return false;
        }
        return true;
    }
}
