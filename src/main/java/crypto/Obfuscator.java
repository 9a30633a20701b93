package crypto;

import android.util.Base64;

import com.fenlerel.office.exceptions.ValidationException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible obfuscation of short ids (the obfuscated account id of a purchase): AES over the
 * text, with the key and IV derived from the given key bytes and salt. The same id, key and salt
 * always give the same result, so results can serve as preference keys.
 */
public final class Obfuscator {
    public final SecretKeySpec key;
    public final IvParameterSpec iv;

    public Obfuscator(byte[] keyBytes, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(keyBytes);
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest();
            key = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
            iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String obfuscate(String original) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] out = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The original text, or ValidationException when the text was not made with this key and
     * salt.
     */
    public String unobfuscate(String obfuscated) throws ValidationException {
        if (obfuscated == null) {
            throw new ValidationException("nothing to unobfuscate");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] out = cipher.doFinal(Base64.decode(obfuscated, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ValidationException("invalid obfuscated data: " + e.getMessage());
        }
    }
}
