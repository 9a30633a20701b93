/*
 * Supplies one shared b_2 whose b adds nothing to the digest, so it contributes no bytes to any
 * key built from it.
 */
package app.key;

import androidx.annotation.NonNull;

import b0.b_2;

import java.security.MessageDigest;

/**
 * An object that represents no signature.
 */
public final class EmptySignature implements b_2 {
	public static final EmptySignature INSTANCE = new EmptySignature();

	@Override
	public void b(@NonNull MessageDigest messageDigest) {
		// Do nothing.
	}

	@Override
	@NonNull
	public String toString() {
		return "EmptySignature";
	}
}
