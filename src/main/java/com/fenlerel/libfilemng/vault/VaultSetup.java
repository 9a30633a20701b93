/*
 * Creates a vault's key files and commits pending replacements. writeKeys runs off the main thread
 * and draws a random salt, derives a PasswordKey, then writes the salt, the password digest, the
 * public key, the password-encrypted private key and a random 64-byte hash key. It also keeps the
 * hash key and public key in keys. verify promotes pending new digest and private key files by
 * renaming them onto the regular names.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cache.CacheCipher;
import app.filemng.saf.SafFiles;

import com.fenlerel.android.ui.Debug;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public final class VaultSetup {

    public int format = -1;
    public VaultKeyResult keys;

    @NonNull public final VaultFiles files;
    public String password;

    public VaultSetup(@NonNull VaultFiles files, @Nullable String password)
    {
        this.files = files;
        this.password = password;
    }

    // returns false if there is nothing to do or a rename failed
    public final boolean verify()
    {
        if (!files.newDigestFile.exists())
            return false;

        // The private key is renamed before the digest, so if that rename fails the old digest
        // file stays untouched.
        if (files.newPrivateKeyFile.exists())
        {
            boolean b1 = SafFiles.rename(files.newPrivateKeyFile, files.privateKeyFile.getName());
            if (!Debug.checkAssert(b1))
                return false;
        }

        boolean b2 = SafFiles.rename(files.newDigestFile, files.digestFile.getName());
        return Debug.checkAssert(b2);
    }

    /** runs in a background thread */
    @WorkerThread
    public final boolean writeKeys(KeyPair pair)
    {
        // Without a password no key can be derived, so nothing is written.
        if (Debug.assertNot(password == null))
            return false;

        try
        {
            byte[] passwordSalt = new byte[64];
            CacheCipher.random.nextBytes(passwordSalt);
            VaultFiles.writeBytes(files.saltFile, passwordSalt);

            VaultCrypto.PasswordKey pk = new VaultCrypto.PasswordKey(password, passwordSalt);
            byte[] digest = pk.digest();

            VaultFiles.writeBytes(files.digestFile, digest);

            // This hash key is separate from the password salt and is stored both in keys and in
            // its own file.
            byte[] hashKey = new byte[64];
            CacheCipher.random.nextBytes(hashKey);

            PublicKey pub = pair.getPublic();
            keys = new VaultKeyResult(hashKey, pub);
            VaultFiles.writeBytes(files.publicKeyFile, pub.getEncoded());

            PrivateKey priv = pair.getPrivate();
            byte[] encrypted = pk.encryptPrivateKey(priv);
            VaultFiles.writeBytes(files.privateKeyFile, encrypted);

            VaultFiles.writeBytes(files.hashKeyFile, keys.hashKey);
            return true;
        }
        catch (IOException e)
        {
            Debug.reportAssertCause(e);
            return false;
        }
    }
}
