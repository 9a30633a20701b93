/*
 * Zip extra field carrying an entry's AES settings in seven fixed bytes, followed by any trailing
 * bytes kept as they are. The fixed bytes are a little-endian vendor version, the marker bytes 'A'
 * and 'E', one strength byte and a little-endian compression method. The same layout serves local
 * and central headers, so the central-directory methods delegate to the local ones.
 */
package archive.crypt;

import org.apache.commons.compress.archivers.zip.ZipExtraField;

import com.fenlerel.office.exceptions.FileCorruptedException;

import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipShort;

public final class AesExtraField implements ZipExtraField {

	public static final ZipShort HEADER_ID = new ZipShort(0x9901);
	public static final ZipShort BASE_SIZE = new ZipShort(7);

	public int vendorVersion;
	public int aesStrength;
	public int compressionMethod;

	public byte[] extraData;

	@Override
	public final ZipShort getHeaderId() {
		return HEADER_ID;
	}

	@Override
	public final ZipShort getLocalFileDataLength() {
		// Fixed seven bytes plus any trailing bytes; for example, 3 trailing bytes give 10.
		return extraData == null ?
			BASE_SIZE : new ZipShort(BASE_SIZE.getValue() + extraData.length);
	}

	@Override
	public final byte[] getLocalFileDataData() {
		byte[] extraDataCopy = new byte[getLocalFileDataLength().getValue()];

		// Stores only the low 16 bits, least significant byte first; for example, version 2
		// becomes bytes 02 00.
		long vendorVersionLong = vendorVersion;
		for (int i = 0; i < 2; i++) {
			extraDataCopy[i] = (byte)(vendorVersionLong & 0xFF);
			vendorVersionLong >>= 8;
		}

		extraDataCopy[2] = 'A';
		extraDataCopy[3] = 'E';

		// Only the low eight bits of aesStrength fit in this slot.
		extraDataCopy[4] = (byte)aesStrength;

		long compressionMethodLong = compressionMethod;
		for (int i = 5; i < 7; i++) {
			extraDataCopy[i] = (byte)(compressionMethodLong & 0xFF);
			compressionMethodLong >>= 8;
		}

		if (extraData != null)
			System.arraycopy(
				extraData, 0, extraDataCopy, 7, extraData.length);

		return extraDataCopy;
	}

	@Override
	public final byte[] getCentralDirectoryData() {
		return getLocalFileDataData();
	}

	@Override
	public final void parseFromLocalFileData(byte[] extraDataBytes, int start, int length)
		throws ZipException {
		// Fewer than seven bytes cannot hold the fixed part, so no field is read.
		if (length < BASE_SIZE.getValue())
			throw new ZipException("corrupted AES extra field");

		// Parsing reads offsets 0-1 for the version, offset 4 for the strength and offsets 5-6 for
		// the method.
		vendorVersion = ZipShort.getValue(extraDataBytes, start);
		aesStrength = extraDataBytes[start + 4] & 0xFF;
		// Only strengths 1, 2 and 3 are accepted; any other byte, including 0, rejects the field.
		if (aesStrength < 1 || 3 < aesStrength)
			throw new ZipException("corrupted AES extra field");
		compressionMethod = ZipShort.getValue(extraDataBytes, start + 5);

		// extraData is replaced by a fresh copy only when bytes follow the fixed seven; for
		// example, a length of 9 copies 2 bytes.
		int extraDataLength = length - BASE_SIZE.getValue();
		if (extraDataLength > 0)
			System.arraycopy(extraDataBytes, start + BASE_SIZE.getValue(),
				extraData = new byte[extraDataLength], 0, extraDataLength);
	}

	@Override
	public final void parseFromCentralDirectoryData(byte[] buf, int offset, int length)
		throws ZipException {
		parseFromLocalFileData(buf, offset, length);
	}

	@Override
	public final ZipShort getCentralDirectoryLength() {
		return getLocalFileDataLength();
	}

}
