/*
 * Reads one line from a byte stream one byte at a time, ending at "\n" and dropping a single "\r"
 * before it, so Unix and CRLF endings give the same text.
 */
package app.util2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public final class LineReader {
    private static final AtomicReference<byte[]> SKIP_BUF_REF = new AtomicReference<>();

    public static String readLine(InputStream stream) throws IOException {
        final StringBuilder sb = new StringBuilder(80);

        for (;;) {
            final int ch = stream.read();

            // End of stream throws EOFException even when bytes were already read, so a final line
            // with no newline is never returned.
            if (ch == -1) {
                throw new EOFException();
            }

            if (ch == '\n') {
                final int len = sb.length();
                if (len > 0 && sb.charAt(len - 1) == '\r') {
                    sb.setLength(len - 1);
                }

                return sb.toString();
            }

            // Each byte becomes one char of value 0 to 255, so multi-byte UTF-8 text is not
            // decoded.
            sb.append((char) ch);
        }
    }
}
