/*
 * Implements the vault's hybrid encryption: each record gets a fresh 256-bit AES key, which is
 * RSA-OAEP encrypted into a 512-byte block placed before the AES-CTR ciphertext. writeEncrypted
 * emits the key block plus an encrypted, length-prefixed string. readEncrypted and openFile
 * reverse that layout, and openFile also requires a leading format byte of 0 and returns a
 * DecryptedFile whose stream sits just past the name. PasswordKey turns a password and salt into a
 * PBKDF2 key, which is used for a salted SHA-512 digest and to encrypt the RSA private key.
 * Provider exceptions are routed through the Debug assertion helpers.
 */
package com.fenlerel.libfilemng.vault;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cache.CacheCipher;
import app.crypto.DecryptInputStream;
import app.util.IoUtils;

import com.fenlerel.android.ui.Debug;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class VaultCrypto
{
    /**
     * 16-byte IV, the AES block size, passed to every cipher that createAesCipher builds.
     */
    public static final byte[] iv = new byte[16];

    /**
     * Output is the 512-byte wrapped key followed by the encrypted 4-byte big-endian length and
     * the text bytes; for example, "abc" encrypts 7 plaintext bytes after the key block.
     */
    public static void writeEncrypted(String text, PublicKey publicKey, OutputStream os) throws IOException
    {
        SecretKey aesKey = generateAesKey();
        os.write(rsaCrypt(publicKey, aesKey.getEncoded()));

        // Uses the platform default charset, and both readers decode the name with that same
        // default.
        byte[] data = text.getBytes();

        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(data.length);
        dos.write(data);
        dos.flush();
        data = baos.toByteArray();

        Cipher cipher = createAesCipher(aesKey, true);
        // Only update is called; CTR with no padding has no final block that doFinal would need to
        // flush.
        data = cipher.update(data);
        os.write(data);
    }

    /**
     * Reads and unwraps the 512-byte key block, then decrypts the length-prefixed string that
     * follows it; uri is used only in error messages.
     */
    public static String readEncrypted(InputStream is, PrivateKey privateKey, Object uri) throws IOException
    {
        byte[] encryptedAesKey = new byte[512];
        int read = IoUtils.readFully(is, encryptedAesKey, encryptedAesKey.length);
        // A short read means the key block is truncated, so it fails with an IOException that
        // includes the byte count.
        if (!Debug.checkAssert(read == encryptedAesKey.length))
            throw new IOException("fill:" + read + " " + uri);

        byte[] aesKeyBytes = rsaCrypt(privateKey, encryptedAesKey);
        SecretKey aesKey = new SecretKeySpec(aesKeyBytes, "AES");
        Cipher cipher = createAesCipher(aesKey, false);

        DataInputStream dis = new DataInputStream(new DecryptInputStream(is, cipher, null));
        int length = dis.readInt();
        byte[] nameBytes = new byte[length];
        dis.readFully(nameBytes);

        String name = new String(nameBytes);
        return name;
    }

    @NonNull
    public static DecryptedFile openFile(InputStream is, PrivateKey privateKey, Object uri) throws IOException
    {
        // Only format 0 is accepted; end of stream returns -1 and is rejected the same way.
        int fmt = is.read();
        if (fmt != 0)
            throw new IOException("fmt:" + fmt + " " + uri);

        byte[] encryptedAesKey = new byte[512];
        int read = IoUtils.readFully(is, encryptedAesKey, encryptedAesKey.length);
        if (!Debug.checkAssert(read == encryptedAesKey.length))
            throw new IOException("fill:" + read + " " + uri);

        byte[] aesKeyBytes = rsaCrypt(privateKey, encryptedAesKey);
        SecretKey aesKey = new SecretKeySpec(aesKeyBytes, "AES");
        Cipher cipher = createAesCipher(aesKey, false);

        DecryptedFile result = new DecryptedFile();
        // The result keeps the decrypting stream so its caller can go on reading the file content
        // that follows the name.
        result.stream = new DecryptInputStream(is, cipher, null);
        DataInputStream dis = new DataInputStream(result.stream);

        int length = dis.readInt();
        byte[] nameBytes = new byte[length];
        dis.readFully(nameBytes);

        // headerSize counts encoded bytes, not chars: a 5-byte name gives 1 + 512 + 4 + 5 = 522.
        result.name = new String(nameBytes);

        // 1 format byte + 512 rsa + 4 name length + name
        result.headerSize = 1 + 512 + 4 + length;
        return result;
    }

    /**
     * Feeds hashKey first and then data, so the result is the 64-byte SHA-512 of hashKey followed
     * by data.
     */
    public static byte[] sha512(byte[] data, byte[] hashKey)
    {
        try
        {
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
            sha512.update(hashKey);
            sha512.update(data);
            return sha512.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw Debug.assertFailedCause(e);
        }
    }

    /**
     * createRsaCipher chooses the direction: a public key encrypts and a private key decrypts.
     * Encrypted output must be 512 bytes, which matches a 4096-bit modulus. A padding failure,
     * such as decrypting with the wrong private key, is raised through assertFailedCause rather
     * than as a checked exception.
     */
    public static byte[] rsaCrypt(Key key, byte[] data)
    {
        try
        {
            Cipher cipher = createRsaCipher(key);
            byte[] result = cipher.doFinal(data);
            if (key instanceof PublicKey)
            {
                Debug.checkAssert(result.length == 512);
            }
            return result;
        }
        catch (BadPaddingException | IllegalBlockSizeException e)
        {
            throw Debug.assertFailedCause(e);
        }
    }

    /**
     * Generates an AES key inside the Android Keystore under the alias "fpKey-" plus uuid, limited
     * to CBC with PKCS7 padding; any failure is reported and null is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static SecretKey createKeyStoreKey(String uuid)
    {
        try
        {
            KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator mKeyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            mKeyStore.load(null);

            String mAlias = "fpKey-" + uuid;
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(mAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            return mKeyGenerator.generateKey();
        }
        catch (Exception e)
        {
            Debug.assertCause(e);
            return null;
        }
    }

    /**
     * Derives a 256-bit key with PBKDF2 (HMAC-SHA1, 1000 iterations). The constructor stores a
     * copy of the salt, so later changes to the caller's array do not change digest().
     */
    public static final class PasswordKey
    {
        public byte[] salt;
        public final SecretKey derivedKey;

        public PasswordKey(String password, byte[] salt)
        {
            try
            {
                this.salt = Arrays.copyOf(salt, salt.length);

                char[] passwordChars = password.toCharArray();

                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
                PBEKeySpec keySpec = new PBEKeySpec(passwordChars, salt, 1000, 256);
                derivedKey = keyFactory.generateSecret(keySpec);
            }
            catch (NoSuchAlgorithmException | InvalidKeySpecException e)
            {
                throw Debug.assertFailedCause(e);
            }
        }

        /**
         * SHA-512 of the derived key bytes keyed by the stored salt; VaultSetup writes this value
         * to the digest file.
         */
        public final byte[] digest()
        {
            return sha512(derivedKey.getEncoded(), salt);
        }

        /**
         * Encrypts the private key's encoded form with AES-CTR under the derived key, so the
         * output is exactly as long as the encoded key.
         */
        public final byte[] encryptPrivateKey(PrivateKey privKey)
        {
            try
            {
                byte[] keyBytes = privKey.getEncoded();
                Cipher keyCipher = createAesCipher(derivedKey, true);
                return keyCipher.doFinal(keyBytes);
            }
            catch (BadPaddingException | IllegalBlockSizeException e)
            {
                throw Debug.assertFailedCause(e);
            }
        }
    }

    /**
     * Draws a fresh 256-bit key from the shared CacheCipher random source; the check confirms it
     * encodes to 32 bytes.
     */
    public static SecretKey generateAesKey()
    {
        try
        {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(256, CacheCipher.random);
            SecretKey result = keyGen.generateKey();
            Debug.checkAssert(result.getEncoded().length == 32);
            return result;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw Debug.assertFailedCause(e);
        }
    }

    /** each method call creates a new cipher object, so it doesn't
     * have to be synchronized
     */
    public static Cipher createAesCipher(SecretKey aesKey, boolean encMode)
    {
        try
        {
            // CTR with NoPadding makes ciphertext the same length as plaintext and lets a stream
            // be decrypted in order as it is read.
            Cipher result = Cipher.getInstance("AES/CTR/NoPadding");
            result.init(encMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv), CacheCipher.random);
            return result;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e)
        {
            throw Debug.assertFailedCause(e);
        }
    }

    /**
     * Any key that is neither public nor private fails the assertion. OAEP uses SHA-256 for the
     * digest but SHA-1 for MGF1, so the encrypting and decrypting sides must use exactly these
     * parameters.
     */
    public static Cipher createRsaCipher(Key key)
    {
        try
        {
            Cipher result = Cipher.getInstance("RSA/ECB/OAEPPadding");
            int mode;
            if (key instanceof PublicKey)
                mode = Cipher.ENCRYPT_MODE;
            else if (key instanceof PrivateKey)
                mode = Cipher.DECRYPT_MODE;
            else
                throw Debug.assertFailedWith(key);
            result.init(mode, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            int blockSize = result.getBlockSize();
            Debug.checkAssert(blockSize >= 32);

            return result;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e)
        {
            throw Debug.assertFailedCause(e);
        }
    }
}
