/*
 * Accepts a nonce only when it is non-null, non-empty and contains no space character.
 */
package com.facebook.login;

import kotlin.text.StringsKt;

public final class NonceUtil {
    public static final  NonceUtil INSTANCE = new NonceUtil();

    private  NonceUtil() {
    }

    public static final  boolean isValidNonce(String nonce) {
        if (!(nonce == null || nonce.length() == 0)) {
            // A nonce must not contain spaces
            return !(StringsKt.indexOf(nonce, ' ', 0, false) >= 0);
        }
        return false;
    }
}
