/*
 * Writes to a file while counting the bytes passed through the array write method, and refuses any
 * write that would push the running total past a fixed limit of at least 1.
 */
package com.fenlerel.onedrive;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LimitedFileOutputStream extends FileOutputStream
{
    public long limit;
    public long bytesWritten = 0;

    public LimitedFileOutputStream(@NonNull File file, long limit)
            throws FileNotFoundException
    {
        super(file);

        if (limit < 1)
        {
            Debug.wtf();
            throw new IllegalArgumentException();
        }

        this.limit = limit;
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int byteCount)
            throws IOException
    {
        // The total is checked before anything reaches the file, so a refused write leaves both
        // the file and bytesWritten unchanged: with limit 10 and 8 already written, a 3-byte write
        // throws.
        if (byteCount >= 1)
        {
            long sum = bytesWritten + byteCount;
            if (sum > limit)
                throw new IOException("Limit Exceeded");
            bytesWritten = sum;
        }

        super.write(buffer, offset, byteCount);
    }
}
