/*
 * Encrypts and decrypts cache data with AES in CTR mode, both as whole byte arrays and as wrapped
 * input streams, using a 128-bit key per name kept in the app's private shared preferences. Each
 * encryption lets the cipher pick a fresh IV, and each decryption takes its IV from the first 16
 * bytes of the data. getAesKey supplies the key, creating and saving one on first use with the
 * shared random source. When a step throws, the error is reported and the input is returned
 * unchanged.
 */
package com.fenlerel.cache;

import com.fenlerel.android.BaseApplication;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlerel.android.ui.Debug;

import app.crypto.DecryptInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CacheCrypt {

    /**
     * Used for key generation and set once by the static block below.
     */
    public static final SecureRandom random;

    static {
        SecureRandom r;
        try {
            // API 26 and later use the platform's strong instance; older versions, or a missing
            // strong algorithm, fall back to the default SecureRandom.
            r = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    SecureRandom.getInstanceStrong() :
                    new SecureRandom();
        }
        catch (NoSuchAlgorithmException e) {
            Debug.wtf(e);
            r = new SecureRandom();
        }
        random = r;
    }

    /**
     * Wraps the stream with a cipher set for encryption under the "cache" key and hands over the
     * IV the cipher chose. If any step throws, the error is reported and the original stream is
     * returned.
     */
    public static InputStream getEncodeStream(InputStream is) {
        InputStream ret = is;

        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKey key = getAesKey("cache");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] iv = cipher.getIV();

            ret = new DecryptInputStream(is, cipher, iv);
        }
        catch (Throwable t) {
            Debug.reportAssrtComparable(t, "while getencodestream");
        }

        return ret;
    }

    /**
     * Reads the first 16 bytes of the stream as the IV, then wraps the remaining stream with a
     * cipher in decrypt mode. If a step throws, the error is reported and the stream is returned,
     * possibly after some of those bytes were already read.
     */
    public static InputStream getDecodeStream(InputStream is) {

        InputStream ret = is;
        try {

            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKey key = getAesKey("cache");

            cipher.init(Cipher.ENCRYPT_MODE, key);

            // 16 bytes is the AES block size, which is also the CTR counter block.
            byte[] iv = new byte[16];
            is.read(iv);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            ret = new DecryptInputStream(is, cipher, null);

        }
        catch (Throwable t) {
            Debug.reportAssrtComparable(t, "while getencodestream");
        }
        return ret;
    }

    public static byte[] encrypt(byte[] data) {
        byte[] ret = data;
        long ts = System.currentTimeMillis();

        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKey key = getAesKey("cache");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] enc = cipher.doFinal(data);
            byte[] iv = cipher.getIV();

            // The output is the IV followed by the ciphertext. CTR needs no padding, so a 100-byte
            // input becomes 16 + 100 = 116 bytes.
            byte[] newr = new byte[enc.length + iv.length];

            System.arraycopy(iv, 0, newr, 0, iv.length);
            System.arraycopy(enc, 0, newr, iv.length, enc.length);

            ret = newr;
        }
        catch (Throwable t) {
            Debug.reportAssrtComparable(t, "while enc");
        }

        ts = System.currentTimeMillis() - ts;

        return ret;

    }

    /**
     * Reverses encrypt: the first 16 bytes are the IV and the rest is ciphertext, so 116 bytes
     * decrypt to 100. Input shorter than 16 bytes makes arraycopy throw, which is reported, and
     * the input comes back unchanged.
     */
    public static byte[] decrypt(byte[] data) {
        byte[] ret = data;
        long ts = System.currentTimeMillis();
        try {

            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

            SecretKey key = getAesKey("cache");

            byte[] iv = new byte[16];
            System.arraycopy(data, 0, iv, 0, 16);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            byte[] decr = cipher.doFinal(data, 16, data.length-16);

            ret = decr;
        }
        catch (Throwable t) {
            Debug.reportAssrtComparable(t, "while dec");
        }
        ts = System.currentTimeMillis() - ts;

        return ret;

    }

    /**
     * Reads the key stored under name + "_key" in "cache_settings" as unpadded single-line Base64.
     * If no key is stored, it generates a 128-bit key, saves it, and returns it, so later calls
     * with the same name get the same key. If anything fails, it returns null, and the callers'
     * cipher init then throws and they fall back to their input.
     */
    public static SecretKey getAesKey(String name) {
        SecretKey key = null;
        try {
            // never taken; lets the catch clauses below compile
            if (false) throw (CertificateException) null;
            if (false) throw (InvalidAlgorithmParameterException) null;
            if (false) throw (IOException) null;
            if (false) throw (KeyStoreException) null;
            if (false) throw (NoSuchProviderException) null;
            if (false) throw (UnrecoverableEntryException) null;

            String keyBase64 = BaseApplication.get().getSharedPreferences("cache_settings", Context.MODE_PRIVATE).getString(name + "_key", "");
            if (!TextUtils.isEmpty(keyBase64)) {
                byte[] keyBin = Base64.decode(keyBase64, Base64.NO_PADDING | Base64.NO_WRAP);
                key = new SecretKeySpec(keyBin, 0, keyBin.length, "AES");
            }

            if (key == null) {
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                keyGen.init(128, random);
                key = keyGen.generateKey();
                // apply writes asynchronously. The 16-byte key is stored as 22 Base64 characters.
                BaseApplication.get().getSharedPreferences("cache_settings", Context.MODE_PRIVATE).edit().putString(name + "_key", Base64.encodeToString(key.getEncoded(), Base64.NO_PADDING | Base64.NO_WRAP)).
                        apply();
            }
        } catch (CertificateException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey had a certificate exception.");
        } catch (InvalidAlgorithmParameterException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey had an invalid algorithm parameter");
        } catch (IOException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey had an IO exception.");
        } catch (KeyStoreException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey cannot find the keystore: " + "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey cannot find algorithm");
        } catch (NoSuchProviderException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey cannot find crypto provider");
        } catch (UnrecoverableEntryException e) {
            Debug.reportAssrtComparable(e, "getOrCreateSecretKey had an unrecoverable entry exception.");
        } catch (Exception e) {
            Debug.reportAssrtComparable(e, "while retrieving key");
        }
        return key;
    }
}
