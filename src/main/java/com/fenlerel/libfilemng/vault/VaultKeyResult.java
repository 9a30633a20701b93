/*
 * Holds a vault's hash key bytes together with its public key; both are final and set once.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;

import java.security.PublicKey;

public final class VaultKeyResult
{
    public final @NonNull byte[] hashKey;
    public final @NonNull PublicKey publicKey;

    public VaultKeyResult(@NonNull byte[] key, @NonNull PublicKey publicKey)
    {
        this.hashKey = key;
        this.publicKey = publicKey;
    }
}
