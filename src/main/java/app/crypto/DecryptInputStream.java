/*
 * Decrypts an underlying stream on the fly with a Cipher that must already be initialized, first
 * returning a caller-supplied prefix and then the plaintext of the wrapped stream. Each read fills
 * the caller's buffer with ciphertext, passes it through cipher.update into the scratch outBuffer
 * and copies the plaintext back into that same buffer. Plaintext that does not fit the requested
 * range is parked in prefix so the next read returns it first. At end of stream doFinal runs once,
 * guarded by finished. skip decrypts into a static scratch array and throws the result away; mark
 * and reset are not supported.
 */
package app.crypto;

import com.fenlerel.android.ui.Debug;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public final class DecryptInputStream extends FilterInputStream
{
    /**
     * Shared by every instance as the place skip decrypts into; its 2048-byte length caps each
     * skip chunk.
     */
    public static byte[] skipBuffer = new byte[2048];
    public final Cipher cipher;
    /**
     * Bytes returned before any further stream data: first the constructor prefix, later any
     * decrypted surplus that did not fit the caller's range, or the tail of doFinal.
     */
    public byte[] prefix;
    public int prefixPos;
    /**
     * Set once doFinal has run, so doFinal runs at most once and later end-of-stream reads return
     * -1.
     */
    public boolean finished;
    public byte[] outBuffer;

    public DecryptInputStream(InputStream in, Cipher cipher, byte[] prefix)
    {
        super(in);
        this.cipher = cipher;
        this.prefix = prefix;
    }

    @Override
    public final int read() throws IOException
    {
        if (outBuffer == null)
            outBuffer = new byte[4096];

        int rv = read(outBuffer, 0, 1);
        // Masking to 0..255 keeps a byte of 0xFF from being read as the -1 end marker.
        return rv == -1 ? -1 : outBuffer[0] & 0xFF;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException
    {
        int rv;

        // the prefix is handed out before any data of the underlying stream
        if (prefix != null && prefixPos < prefix.length)
        {
            int count = Math.min(prefix.length - prefixPos, length);
            if (buffer != null)
                System.arraycopy(prefix, prefixPos, buffer, offset, count);
            prefixPos += count;
            return count > 0 ? count : -1;
        }

        int bytesRead;
        if (buffer != null)
        {
            bytesRead = in.read(buffer, offset, length);
        }
        else
        {
            //This is the case for skip()
            buffer = skipBuffer;
            bytesRead = in.read(buffer, offset, length);
            Debug.checkAssert(offset == 0 && length <= 2048);
        }

        int inBlockSize = buffer.length;
        if (outBuffer == null)
            outBuffer = new byte[buffer.length];

        // A non-positive count means the wrapped stream gave no bytes, so this is where the cipher
        // is finished.
        if (bytesRead <= 0)
        {
            if (!finished)
            {
                // any remaining data
                try
                {
                    byte[] finalBytes = cipher.doFinal();
                    int end = offset;
                    if (finalBytes != null)
                    {
                        // At most length bytes are written at offset; the rest is
                        // handed out by later reads, like the prefix.
                        int count = Math.min(finalBytes.length, length);
                        System.arraycopy(finalBytes, 0, buffer, offset, count);
                        end += count;
                        prefix = finalBytes;
                        prefixPos = count;
                    }
                    rv = end - offset;
                    finished = true;
                }
                catch (IllegalBlockSizeException | BadPaddingException e)
                {
                    throw Debug.assertFailedCause(e);
                }
                return rv > 0 ? rv : -1;
            }
            return -1;
        }

        if (outBuffer.length < buffer.length)
            outBuffer = new byte[buffer.length];

        // decrypt available data
        int dec, ptr = offset;
        int blocksToRead = bytesRead / outBuffer.length;
        int read = offset;
        int restRead = bytesRead % outBuffer.length;
        try
        {
            for (int r = 0; r < blocksToRead; ++r)
            {
                dec = cipher.update(buffer, read, bytesRead, outBuffer);
                System.arraycopy(outBuffer, 0, buffer, ptr, dec);
                read += inBlockSize;
                ptr += dec;
            }
            if (restRead > 0)
            {
                dec = cipher.update(buffer, read, restRead, outBuffer);
                // With a 16-byte block cipher holding 10 bytes from an earlier read, 8 new bytes
                // and length 8 give dec 16; 8 are copied here and the other 8 become the new
                // prefix. Replacing prefix loses nothing, because the branch at the top only lets
                // execution reach this point once the old prefix is used up.
                int count = Math.min(dec, length - (ptr - offset));
                if (dec > count)
                {
                    prefix = Arrays.copyOfRange(outBuffer, count, dec);
                    prefixPos = 0;
                }
                System.arraycopy(outBuffer, 0, buffer, ptr, count);
                ptr += count;
            }
        }
        catch (ShortBufferException e)
        {
            throw Debug.assertFailedCause(e);
        }

        rv = ptr - offset;
        // Zero plaintext, for example when the cipher only buffered a partial block, makes this
        // read again instead of returning 0; it repeats until output appears or the stream ends.
        return rv > 0 ? rv : read(buffer, offset, length);
    }

    @Override
    public final boolean markSupported()
    {
        return false;
    }

    @Override
    public final synchronized void reset() throws IOException {
        throw new IOException();
    }

    @Override
    public final long skip(long toSkip) throws IOException
    {
        // only simple implementation
        if (toSkip <= 0)
            return 0;
        long left = toSkip;
        long read;
        while(left > 0)
        {
            // A null buffer sends read into its skip branch, which decrypts into skipBuffer, hence
            // chunks of at most 2048. Pending prefix bytes are skipped by advancing prefixPos
            // alone.
            read = read(null, 0, (int)Math.min(2048L, left));
            if (read < 0)
                break;
            left -= read;
        }

        // Less than toSkip when the stream ended first.
        return toSkip - left;
    }
}
