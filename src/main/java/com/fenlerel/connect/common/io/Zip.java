/*
 * Marks a command parameter whose value may arrive zip-compressed; Util compresses text into a
 * single-entry zip and expands it back.
 */
package com.fenlerel.connect.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Zip {

    /**
     * Compressed bytes travel in a String decoded as ISO-8859-1, which maps each byte 0-255 to
     * exactly one char, so they survive the round trip; the text inside the zip is UTF-8.
     */
    public class Util {

        public static final String iso = "ISO-8859-1";

        /**
         * Any IOException, including input that is not a zip at all, leaves the value as given.
         */
        public static String tryUnzip(String value) {
            try {
                byte[] data = value.getBytes(iso);
                data = unzip(data);
                return new String(data, "UTF-8");
            } catch (IOException ioex) {
                // keep value
            }
            return value;
        }

        /**
         * Reads only the first entry, and a missing entry counts as an error.
         */
        public static byte[] unzip(byte[] compressed) throws IOException {
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(compressed));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (zis.getNextEntry() == null) {
                throw new IOException("no zip entry found");
            }
            byte[] buff = new byte[8196];
            int n;
            while ((n = zis.read(buff)) > 0) {
                baos.write(buff, 0, n);
            }
            return baos.toByteArray();
        }

        public static byte[] zip(byte[] uncompressed) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(baos);
            // Single entry with an empty name; unzip reads just this one.
            zip.putNextEntry(new ZipEntry(""));
            zip.write(uncompressed);
            zip.close();
            return baos.toByteArray();
        }

        public static String zip(String value) {
            try {
                byte[] data = value.getBytes("UTF-8");
                data = zip(data);
                return new String(data, iso);
            } catch (IOException ioex) {
                throw new RuntimeException(ioex);
            }

        }

    }
}
