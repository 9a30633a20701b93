package com.fenlerel.libfilemng.vault;

import app.crypto.DecryptInputStream;

import java.io.Closeable;
import java.io.IOException;

/**
 * A decrypting stream together with its name, size and index. close() may be called repeatedly.
 */
public final class DecryptedFile implements Closeable
{
    public DecryptInputStream stream;

    public String name;

    /** modification time of the file when it was opened */
    public long lastModified;

    /** bytes of the vault header before the content */
    public int headerSize;

    public DecryptedFile(String name)
    {
        this.name = name;
    }

    @Override
    public final void close() throws IOException
    {
        try
        {
            if (stream != null)
            {
                stream.close();
            }
        }
        finally
        {
            // Cleared even if close() throws, so a second close() is a no-op.
            stream = null;
        }
    }

    public DecryptedFile()
    {
    }
}
