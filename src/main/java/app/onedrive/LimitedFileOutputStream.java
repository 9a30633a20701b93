/*
 * FileOutputStream that caps the total bytes passed through write(byte[], int, int) at a positive
 * limit. The check runs before anything reaches the file, so a write that would go over fails
 * whole. For example, with limit 10 and 8 bytes written, a 3-byte write throws "Limit Exceeded",
 * writes nothing, and bytesWritten stays 8.
 */
package app.onedrive;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class LimitedFileOutputStream extends FileOutputStream
{
	public long limit;
	public long bytesWritten = 0;

	public LimitedFileOutputStream(@NonNull File file, long limit) throws
			FileNotFoundException
	{
		super(file);
		if (limit < 1)
		{
			Debug.assertNow();
			throw new IllegalArgumentException();
		}
		this.limit = limit;
	}

	@Override
	public final void write(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException
	{
		if (byteCount >= 1)
		{
			long total = bytesWritten + byteCount;
			if (total > limit)
				throw new IOException("Limit Exceeded");

			bytesWritten = total;
		}

		super.write(buffer, byteOffset, byteCount);
	}
}
