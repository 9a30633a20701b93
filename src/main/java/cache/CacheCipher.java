/*
 * Keeps one AES key for the cache and wraps streams in AES/CTR ciphers built from it.
 * getOrCreateKey reads the key as unpadded Base64 from the private preferences file
 * "cache_settings" under "cache_key". If none is stored, it generates a 128-bit key with the
 * shared random source and saves it there. Both stream methods fetch the key on every call.
 * encryptStream starts a cipher with a fresh IV and hands that IV to the wrapper, while
 * decryptStream takes the IV from the first 16 bytes of its stream; each returns its input
 * unchanged when anything fails.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.crypto.DecryptInputStream;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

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

public final class CacheCipher {

	/**
	 * Random source for key generation, chosen once when the class loads.
	 */
	public static final SecureRandom random;
	static {
		SecureRandom r;
		try {
			// On API 26 and later the platform's strong generator is requested. If it is
			// unavailable, the code falls back to a default SecureRandom, as older versions always
			// do.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				r = SecureRandom.getInstanceStrong();
			else
				r = new SecureRandom();
		} catch (NoSuchAlgorithmException e) {
			Debug.assertCause(e);
			r = new SecureRandom();
		}
		random = r;
	}

	public static SecretKey getOrCreateKey() {
		SecretKey secretKey = null;
		try {
			// never taken; keeps the checked exception handlers below valid
			if (false)
				throw (CertificateException) null;
			if (false)
				throw (InvalidAlgorithmParameterException) null;
			if (false)
				throw (IOException) null;
			if (false)
				throw (KeyStoreException) null;
			if (false)
				throw (NoSuchProviderException) null;
			if (false)
				throw (UnrecoverableEntryException) null;

			SharedPreferences WMPref = BaseApplication.get().getSharedPreferences("cache_settings", Context.MODE_PRIVATE);
			String encodedCacheKey = WMPref.getString("cache_key", "");

			if (!TextUtils.isEmpty(encodedCacheKey)) {
				// A stored 16-byte key is 22 Base64 characters without padding; the same flags are
				// used when the key is written.
				byte[] encodedKey = Base64.decode(encodedCacheKey, Base64.NO_PADDING | Base64.NO_WRAP);
				secretKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
			}
			// Also reached when the preference is empty, as on first use.
			if (secretKey == null) {
				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				keyGen.init(128, random);
				secretKey = keyGen.generateKey();
				SharedPreferences.Editor editor = BaseApplication.get().getSharedPreferences("cache_settings", Context.MODE_PRIVATE).edit();
				editor.putString("cache_key", Base64.encodeToString(secretKey.getEncoded(),
						Base64.NO_PADDING | Base64.NO_WRAP));
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so later calls in this process read the new key.
				editor.apply();
			}
		} catch (CertificateException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey had a certificate exception.");
		} catch (InvalidAlgorithmParameterException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey had an invalid algorithm parameter");
		} catch (IOException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey had an IO exception.");
		} catch (KeyStoreException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey cannot find the keystore: AndroidKeyStore");
		} catch (NoSuchAlgorithmException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey cannot find algorithm");
		} catch (NoSuchProviderException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey cannot find crypto provider");
		} catch (UnrecoverableEntryException e) {
			Debug.reportAssertCauseWith(e, "getOrCreateSecretKey had an unrecoverable entry exception.");
		} catch (Exception e) {
			Debug.reportAssertCauseWith(e, "while retrieving key");
		}

		// Null when an exception was caught. The stream methods then fail inside their own
		// handlers and return the stream unwrapped.
		return secretKey;
	}

	public static InputStream decryptStream(InputStream wrapStream) {
		try {
			// CTR is a stream mode, so with no padding the output is exactly as long as the input.
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			SecretKey aesKey = getOrCreateKey();
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			// 16 bytes is the AES block size. Reading the IV here moves the stream past it, so the
			// wrapper sees only the bytes that follow.
			byte[] iv = new byte[16];
			wrapStream.read(iv);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
			return new DecryptInputStream(wrapStream, cipher, null);
		} catch (Throwable e) {
			Debug.reportAssertCauseWith(e, "while getencodestream");
		}
		return wrapStream;
	}

	public static InputStream encryptStream(InputStream wrapStream) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			SecretKey aesKey = getOrCreateKey();
			// Initialising without an IV lets the provider generate a random one, which getIV then
			// returns.
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			byte[] iv = cipher.getIV();
			return new DecryptInputStream(wrapStream, cipher, iv);
		} catch (Throwable e) {
			Debug.reportAssertCauseWith(e, "while getencodestream");
		}
		return wrapStream;
	}
}
