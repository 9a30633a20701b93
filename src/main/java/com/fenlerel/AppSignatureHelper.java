/*
 * Builds an 11-character Base64 tag from a package name and a signature via SHA-256, and passes
 * through the signature hash reported by AppSignature.
 */
package com.fenlerel;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import app.common.AppSignature;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class AppSignatureHelper {
    
    public static String computeHash(String appPackage, String appSignature) {
        // The hashed input is the package, one space, then the signature, so changing this
        // separator changes every result.
        String tail = appPackage + " " + appSignature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(tail.getBytes(Charset.forName("UTF-8")));
            byte[] hashSignature = messageDigest.digest();
            // Nine bytes encode to exactly 12 Base64 characters with no padding, and the substring
            // below then keeps the first 11.
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            base64Hash = base64Hash.substring(0, 11);

            String.format("pkg: %s -- hash: %s", appPackage, base64Hash);
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            // Returns null when SHA-256 is unavailable, so callers must handle a null result.
            Log.e("AppSignatureHelper", "hash:NoSuchAlgorithm", e);
            return null;
        }
    }

    @Nullable
    public static String getAppSHA1() {
        return AppSignature.getSignatureHash();
    }
    
}
