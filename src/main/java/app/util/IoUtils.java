package app.util;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.debug.DebugFlags;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

final public class IoUtils
{
    /**
     * Ignores null and swallows any failure, so callers need no try block.
     */
    public static void closeProvider(ContentProviderClient provider)
    {
        if (provider == null)
            return;

        try
        {
            // ContentProviderClient.close exists only from API 24; older releases need release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                provider.close();
            }
            else
            {
                //noinspection deprecation
                provider.release();
            }
        }
        catch (Throwable t)
        {
            // suppress
        }

    }

    /**
     * Each descriptor is closed even when an earlier one fails; a null element ends in a
     * suppressed exception.
     */
    public static void closeAll(ParcelFileDescriptor[] descriptors)
    {
        if (descriptors == null)
            return;

        for (ParcelFileDescriptor descriptor : descriptors)
            try
            {
                descriptor.close();
            }
            catch (Throwable t)
            {
                // suppress
            }
    }

    /**
     * Needs API 19; th must not be null.
     */
    @TargetApi(19)
    public static void closeWithError(ParcelFileDescriptor file, Throwable th)
    {
        // The descriptor receives the text "error" when the throwable has no message.
        String s = th.getMessage();

        if (s == null)
            s = "error";

        try
        {
            file.closeWithError(s);
        }
        catch (IOException ex)
        {
            // supress
        }
    }

    /**
     * Copies all bytes from the input stream to the output stream. Does not close or flush either
     * stream.
     * <p>
     * When the SLOW_PASTE debug flag is on, a smaller buffer is used and each read is followed by
     * a 15 ms sleep.
     *
     * @param from The non-null input stream.
     * @param to   The non-null output stream.
     * @return The byte count.
     */
    public static long copy(@NonNull InputStream from, @NonNull OutputStream to) throws IOException
    {
        final int bufSize = DebugFlags.SLOW_PASTE.on ? 512 : 8192;
        byte[] buf = new byte[bufSize];
        long total = 0;
        int r = from.read(buf);

        // Note, read returns count read which may be 0, return -1 on EOF
        while (r >= 0)
        {
            if (r > 0)
            {
                to.write(buf, 0, r);
                total += r;
            }

            // An interrupt only cuts the sleep short; copying continues.
            if (DebugFlags.SLOW_PASTE.on)
            {
                try
                {
                    Thread.sleep(15);
                }
                catch (InterruptedException ex)
                {
                }
            }

            r = from.read(buf);
        }

        return total;
    }

    public static long copyAndClose(@NonNull InputStream from, @NonNull OutputStream to) throws IOException
    {
        // Both streams are closed even when copy throws. Close failures are ignored, and the copy
        // exception still propagates.
        try
        {
            return copy(from, to);
        }
        finally
        {
            IoUtils.closeQuietly(from);
            IoUtils.closeQuietly(to);
        }
    }

    // Reads up to byteCount bytes into buffer; returns the number of bytes read,
    // or -1 if the stream is already at its end.

    public static int readFully(@NonNull InputStream source, @NonNull byte[] buffer, int byteCount) throws IOException
    {
        int count = source.read(buffer, 0, byteCount);

        if (count < 0)
            return count;

        int offset = 0;

        // Asking for 10 bytes that arrive as 4 then 6 returns 10; 4 then end of stream returns 4.
        // A zero-byte read repeats the loop.
        while (byteCount > count && count >= 0)
        {
            offset += count;
            byteCount -= count;
            count = source.read(buffer, offset, byteCount);
        }

        return (count > 0) ? offset + count : offset - 0;
    }

    /**
     * Unlike the quiet helpers here, a close failure propagates to the caller.
     */
    public static void closeIfNotNull(@Nullable Closeable closeable) throws IOException
    {
        if (closeable != null)
            closeable.close();
    }

    public static void closeCursor(Cursor cursor)
    {
        if (cursor == null)
            return;

        try
        {
            cursor.close();
        }
        catch (Throwable t)
        {
            // suppress
        }
    }

    public static void closeDescriptor(ParcelFileDescriptor descriptor)
    {
        if (descriptor == null)
            return;

        try
        {
            descriptor.close();
        }
        catch (Throwable t)
        {
            // suppress
        }
    }

    public static void disconnectQuietly(HttpURLConnection connection)
    {
        if (connection == null)
            return;

        try
        {
            connection.disconnect();
        }
        catch (Throwable t)
        {
            // suppress
        }
    }

    /**
     * True only when close returned normally; false for null or any failure.
     */
    public static boolean closeQuietly(Closeable closeable)
    {
        if (closeable == null)
            return false;

        try
        {
            closeable.close();
        }
        catch (Throwable t)
        {
            return false;
        }

        return true;
    }
}
