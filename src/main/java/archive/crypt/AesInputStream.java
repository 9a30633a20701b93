package archive.crypt;

import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.utils.IOUtils;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;
import com.fenlerel.office.exceptions.UnsupportedCryptographyException;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import zipformat.ZipArchiveFile;

/**
 * Decrypts AES entry data in counter mode by XORing each source byte with one keystream byte. The
 * source holds the salt, then two verifier bytes, then ciphertext; the authentication code of the
 * ciphertext follows it in authSource and is checked at the end of the source.
 */
public final class AesInputStream extends InputStream {

	public static final int NONE = 0;

	public InputStream source;
	public CipherInputStream keystream;
	public InputStream authSource;
	/** HMAC-SHA1 of the ciphertext read so far, null once the authentication code matched */
	public Mac mac;

	public AesInputStream(InputStream source, InputStream authSource, ZipArchiveEntry zipEntry, String password)
		throws IOException {
		// An empty password is rejected before anything is read from the source.
		if (password.length() <= 0)
			throw new PasswordInvalidException();

		ZipExtraField extraField = zipEntry.getExtraField(AesExtraField.HEADER_ID);
		if (!(extraField instanceof AesExtraField))
			throw new FileCorruptedException();

		AesExtraField aesExtraField = (AesExtraField)extraField;

		this.source = source;
		this.authSource = authSource;

		try {
			// This must run before verifyPassword because the salt precedes the verifier bytes in
			// the source.
			byte[] passwordKeyBytes = deriveKey(password, aesExtraField);
			// Strength 1, 2 and 3 give 128, 192 and 256 bits.
			int keyBits = (aesExtraField.aesStrength - 1 << 6) + 128;

			verifyPassword(passwordKeyBytes, keyBits);
			initCipher(passwordKeyBytes, keyBits);
		}
		catch (NoSuchAlgorithmException e) {
			throw new UnsupportedCryptographyException();
		}
		catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public final byte[] deriveKey(String password, AesExtraField aesExtraField)
		throws IOException, GeneralSecurityException {
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(
			"PBKDF2WithHmacSHA1");

		char[] passwordChars = password.toCharArray();

		// Strength 1, 2 and 3 give 8, 12 and 16 salt bytes.
		int saltBytesCount = (aesExtraField.aesStrength - 1 << 2) + 8;
		byte[] saltBytes = new byte[saltBytesCount];
		{
			// A short read is reported as corruption and is not retried.
			int actualSaltBytesCount = source.read(saltBytes);
			if (actualSaltBytesCount != saltBytesCount)
				throw new FileCorruptedException();
		}

		int keyBits = (aesExtraField.aesStrength - 1 << 6) + 128;
		// Length in bits: two keys plus a 16-bit password verifier.
		int passwordKeyBytesCount = (keyBits << 1) + 16;

		// For 256-bit keys this asks for 528 bits: a 32-byte cipher key, a 32-byte second key and
		// 2 verifier bytes.
		byte[] passwordKeyBytes = secretKeyFactory.generateSecret(
			new PBEKeySpec(passwordChars, saltBytes, DERIVE_KEY_ROUNDS,
				passwordKeyBytesCount)).getEncoded();
		return passwordKeyBytes;
	}

	public final void initCipher(byte[] passwordKeyBytes, int keyBits)
		throws GeneralSecurityException {
		final String ALGORITHM_NAME = "AES";

		Cipher cipher = Cipher.getInstance(ALGORITHM_NAME);

		// Only the first keyBits/8 bytes form the cipher key, for example 32 of 66.
		SecretKeySpec secretKey = new SecretKeySpec(
			passwordKeyBytes, 0, keyBits >> 3, ALGORITHM_NAME);

		// Encrypt mode is used even when decrypting, because encrypting the counter yields the
		// keystream that is XORed with the data.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);

		keystream = new CipherInputStream(new CounterInputStream(), cipher);

		// The second key, after the cipher key, authenticates the ciphertext.
		mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(passwordKeyBytes, keyBits >> 3, keyBits >> 3, "HmacSHA1"));
	}

	public final void verifyPassword(byte[] passwordKeyBytes, int keyBits)
		throws IOException {
		int verifyByte1 = source.read();
		int verifyByte2 = source.read();
		if (verifyByte2 < 0)
			throw new FileCorruptedException();

		// The verifier follows both keys at keyBits/4 bytes in, for example offset 64 for 256-bit
		// keys.
		int verifyBytesStart = keyBits >> 2;
		if (verifyByte1 != (passwordKeyBytes[verifyBytesStart] & 0xFF) ||
			verifyByte2 != (passwordKeyBytes[verifyBytesStart + 1] & 0xFF))
			throw new PasswordInvalidException();
	}

	@Override
	public final int read()
		throws IOException {
		int sourceByte = source.read();
		// At end of source this returns before consuming a keystream byte, so the counter stays
		// aligned with the data, once the stored authentication code matches the ciphertext.
		if (sourceByte < 0) {
			if (mac != null)
				verifyAuthCode();
			return sourceByte;
		}

		mac.update((byte) sourceByte);
		int cipherByte = keystream.read();

		return sourceByte ^ cipherByte;
	}

	public final void verifyAuthCode()
		throws IOException {
		// The stored code is the first 10 bytes of the HMAC-SHA1 of the ciphertext.
		byte[] storedCode = new byte[ZipArchiveFile.AES_MAC_LENGTH];
		IOUtils.readFully(authSource, storedCode);
		if (!MessageDigest.isEqual(Arrays.copyOf(mac.doFinal(), ZipArchiveFile.AES_MAC_LENGTH), storedCode))
			throw new FileCorruptedException();
		mac = null;
	}

	@Override
	public final int available()
		throws IOException {
		return source.available();
	}

	@Override
	public final void close()
		throws IOException {
		// Only the source is closed.
		source.close();
	}

	// Derive key by running SHA1 this many times.
	// (SHA1 block size is 512 bits.)
	private static final int DERIVE_KEY_ROUNDS = 1000;

	/**
	 * Simulates InputStream with a 128-bit little-endian counter value,
	 * incremented before each block.
	 *
	 */
	public static final class CounterInputStream extends InputStream {

		public byte[] counterBytes = new byte[16];
		public int counterByteNextIndex = counterBytes.length;

		@Override
		public final int read()
			throws IOException {
			// The counter starts at zero and the index at 16, so the first read increments first
			// and the first block uses counter 1.
			if (counterByteNextIndex == counterBytes.length) {
				counterByteNextIndex = 0;
				// A byte that wraps to zero carries into the next one, so ff 00 becomes 00 01.
				for (int nByte = 0; nByte < counterBytes.length; nByte++) {
					byte updatedValue = ++counterBytes[nByte];
					final int CARRY_MASK = 0xFF;
					if ((updatedValue & CARRY_MASK) != 0)
						break; /* for */
				}
			}

			int counterByte = counterBytes[counterByteNextIndex++] & 0xFF;
			return counterByte;
		}

	}

}
