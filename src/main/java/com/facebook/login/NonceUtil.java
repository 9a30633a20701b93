package com.facebook.login;

import text.StringSearch;

public final class NonceUtil {
    public static final  NonceUtil INSTANCE = new NonceUtil();

    private  NonceUtil() {
    }

    public static final  boolean isValidNonce(String nonce) {
        // Null and empty nonces are rejected before the space check.
        if (!(nonce == null || nonce.length() == 0)) {
            // A nonce must not contain spaces
            return !(StringSearch.indexOf(nonce, ' ', 0, false, 6) >= 0);
        }
        return false;
    }
}
