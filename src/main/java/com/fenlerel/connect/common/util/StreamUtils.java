/*
 * Copies bytes between streams in fixed-size chunks, optionally capped at a byte count, and reads
 * a whole stream into a UTF-8 string.
 */
package com.fenlerel.connect.common.util;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
  public static void copy(InputStream input, OutputStream output) throws IOException
  {
    // Passes no cap and the default 8 KB buffer, then closes both streams once copying ends
    // without an exception; copyNoClose leaves closing to the caller.
    copyNoClose(input, output, null, null);
    input.close();
    output.close();
  }
  
  public static long copyNoClose(InputStream input, OutputStream output, @Nullable Long maxLength, @Nullable Integer bufferSize) throws IOException
  {
    if (bufferSize == null)
      bufferSize = 8 * 1024;
    
    if (maxLength == null)
      maxLength = Long.MAX_VALUE;
    
    byte[] buffer = new byte[bufferSize];
    
    long totalBytesRead = 0;
    
    while (totalBytesRead < maxLength)
    {
      // Each read asks for at most the bytes left under the cap, so the total never exceeds
      // maxLength; with a cap of 10000 and an 8192-byte buffer, it reads up to 8192 bytes and then
      // at most 1808.
      int read = input.read(buffer, 0, (int) Math.min(maxLength - totalBytesRead, bufferSize));
      
      if (read == -1)
        break;
      
      output.write(buffer, 0, read);
      totalBytesRead += read;
    }
    
    return totalBytesRead;
  }

  public static String read(InputStream input) throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    while (true)
    {
      int read = input.read(buffer, 0, buffer.length);

      if (read == -1)
        break;

      output.write(buffer, 0, read);
    }

    return new String(output.toByteArray(), "utf-8");
  }

}
