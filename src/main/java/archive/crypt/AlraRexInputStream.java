/*
 * Decrypts a stream one byte at a time using three 32-bit keys. The keys start at fixed values,
 * are mixed with each password character, and are then mixed with each decrypted byte.
 * Construction reads and decrypts a 12-byte header, so later reads return the entry's data. When a
 * PasswordCheckResult is given, the constructor compares the header's last byte with the top byte
 * of the entry's CRC.
 */
package archive.crypt;

import check.PasswordCheckResult;
import checksum.Crc32;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import com.fenlerel.office.exceptions.FileCorruptedException;
import com.fenlerel.office.exceptions.PasswordInvalidException;

import java.io.IOException;
import java.io.InputStream;

public final class AlraRexInputStream extends InputStream {

	public InputStream source;

	public AlraRexInputStream(InputStream source, CharSequence password,
		ZipArchiveEntry zipEntry, PasswordCheckResult checkResult)
		throws IOException {
		this.source = source;

		final int KEY_0 = 0x12345678;
		final int KEY_1 = 0x23456789;
		final int KEY_2 = 0x34567890;

		key0 = KEY_0;
		key1 = KEY_1;
		key2 = KEY_2;

		// Every password character advances the keys in order, so the same password always yields
		// the same starting state.
		for (int nPasswordChar = 0; nPasswordChar < password.length(); nPasswordChar++) {
			int passwordChar = password.charAt(nPasswordChar);
			// Characters above 0xFF reject the password, because updateKeys takes one byte per
			// step.
			if ((passwordChar & 0xFF00) != 0)
				throw new PasswordInvalidException();

			updateKeys(passwordChar);
		}

		final int HEADER_SIZE = 12;
		byte[] headerBytes = new byte[HEADER_SIZE];
		{
			// The header goes through this.read, so decrypting it advances the keys; it must come
			// after the password loop. A short or empty read means the entry is truncated.
			int actualHeaderBytesCount = this.read(headerBytes);
			if (actualHeaderBytesCount != headerBytes.length)
				throw new FileCorruptedException();
		}

		if (checkResult != null) {
			long crc32Long = zipEntry.getCrc();
			// getCrc returns -1 when the CRC is unknown, and the check then reports invalid.
			if (crc32Long < 0)
				checkResult.valid = false;
			else {
				int headerPasswordCheckBytesOffset = HEADER_SIZE - 1;

				final int PASSWORD_CHECK_BYTES_COUNT = 1;
				// The shift is (4 - 1) * 8 = 24, so the last header byte is compared with CRC bits
				// 24-31; for example, CRC 0xA1B2C3D4 needs 0xA1.
				checkResult.valid =
					(headerBytes[headerPasswordCheckBytesOffset] & 0xFF) == (crc32Long >>>
						((Integer.SIZE / Byte.SIZE) - PASSWORD_CHECK_BYTES_COUNT) * Byte.SIZE);
			}
		}
	}

	public int key0;
	public int key1;
	public int key2;

	/**
	 * key0 and key2 are passed through Crc32.update with their bits inverted going in and coming
	 * out. key1 adds key0's low byte and then takes a multiply-add step. key2 is fed key1's top
	 * byte.
	 */
	public final void updateKeys(int cipheredByte) {
		key0 = Crc32.update(~key0, cipheredByte);
		key0 = ~key0;

		key1 += key0 & 0xFF;
		key1 = key1 * 134775813 + 1;

		key2 = Crc32.update(~key2, key1 >>> (Integer.SIZE - Byte.SIZE));
		key2 = ~key2;
	}

	@Override
	public final int read()
		throws IOException {
		int cipheredByte = source.read();
		if (cipheredByte < 0)
			return cipheredByte;

		// Takes the low 16 bits of key2 with bit 1 set, multiplies them by the same value XOR 1,
		// and keeps product bits 8-15 after the mask on the next line.
		short keyShort = (short)((key2 & 0xFFFF) | 0x0002);
		short temp = (short)((keyShort * (keyShort ^ 0x0001)) >>> 8);

		int decryptStreamByte = 0xFF & (cipheredByte ^ temp);

		// The keys advance with the plaintext byte, so bytes must be decrypted strictly in order.
		updateKeys(decryptStreamByte);

		return decryptStreamByte;
	}

	@Override
	public final int available()
		throws IOException {
		return source.available();
	}

	@Override
	public final void close()
		throws IOException {
		source.close();
	}

	@Override
	public final long skip(long length)
		throws IOException {
		// Each skipped byte is decrypted through read to keep the keys in step. At end of stream
		// the result is less than length.
		long skipped = 0;
		while (skipped < length && this.read() >= 0)
			++skipped;

		return skipped;
	}

}
