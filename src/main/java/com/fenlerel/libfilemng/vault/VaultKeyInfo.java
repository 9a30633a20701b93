/*
 * Holds a signature byte array together with a public key; the constructor stores both references
 * as passed, without copying.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;

import java.security.PublicKey;

public class VaultKeyInfo {
    @NonNull
    public final byte[] signature;

    @NonNull
    public final PublicKey publicKey;

    public VaultKeyInfo(@NonNull byte[] signature, @NonNull PublicKey publicKey) {
        this.signature = signature;
        this.publicKey = publicKey;
    }
}
