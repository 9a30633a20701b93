/*
 * Checks the content provider that serves an entry of a zip archive to another app. makeZip writes
 * docs.zip with a folder entry and a text file inside it. sharedUri turns the entry's zip uri into
 * the content uri that UriOps.getShareableUri hands out. The tests then query metadata, read the
 * content, and check that writes, deletes and inserts are refused. A last test builds a content
 * uri by hand for an entry that is not in the archive.
 */
package com.fenlerel.archive.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.fenlerel.libfilemng.UriOps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pelvivik.ZipUris;
import testsupport.Providers;

/**
 * Another app reads an entry of a zip archive through the content uri that the app hands out for
 * it (UriOps.getShareableUri of the entry's zip uri).
 */
@RunWith(RobolectricTestRunner.class)
public class ZipProviderTest {
    static final String TEXT = "hello from inside the archive";

    /**
     * Every call writes the same docs.zip in the app's files dir, so each test starts from a fresh
     * copy of the archive.
     */
    static File makeZip() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An explicit directory entry comes before the file, so the archive also holds a
            // folder entry next to "folder/note.txt".
            out.putNextEntry(new ZipEntry("folder/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("folder/note.txt"));
            out.write(TEXT.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    static Uri sharedUri(File zip, String path) {
        Uri entry = ZipUris.buildZipUri(Uri.fromFile(zip).toString(), null, path, null);
        // The file's uri string is passed on to ZipUris.buildZipUri, and the resulting zip uri is
        // then turned into the shared content uri.
        return UriOps.getShareableUri(entry, null, null);
    }

    @Test
    public void callerReadsAnEntry() throws Exception {
        Uri uri = sharedUri(makeZip(), "folder/note.txt");
        assertEquals(ZipProvider.AUTHORITY, uri.getAuthority());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertNotNull(c);
            c.moveToFirst();
            // The display name is only the last path segment of "folder/note.txt".
            assertEquals("note.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(TEXT.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            // The cursor carries the type in a "mime_type" column as well, and it must match what
            // getType returns.
            assertEquals("text/plain", c.getString(c.getColumnIndex("mime_type")));
        }
        assertEquals("text/plain", resolver.getType(uri));
        assertEquals(TEXT, Providers.read(uri));
    }

    @Test
    public void onlyReadingIsServed() throws Exception {
        Uri uri = sharedUri(makeZip(), "folder/note.txt");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Opening for writing fails with FileNotFoundException, while delete and insert throw
        // UnsupportedOperationException, so nothing can change the archive through this uri.
        assertThrows(FileNotFoundException.class, () -> resolver.openOutputStream(uri));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
    }

    @Test
    public void missingEntryKeepsTheNameAndLeavesTheSizeEmpty() throws Exception {
        File zip = makeZip();
        // an entry that has gone from the archive since its uri was handed out
        Uri.Builder b = ZipProvider.CONTENT_URI.buildUpon();
        // The segments go straight onto ZipProvider.CONTENT_URI, so the uri has the same shape as
        // a shared one but names an entry the archive lacks.
        ZipUris.appendSegments(b, Uri.fromFile(zip).toString(), null, "folder/none.txt", null);
        Uri uri = b.build();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // With only two columns in the projection, index 0 is the name and index 1 the size.
        try (Cursor c = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null, null, null)) {
            c.moveToFirst();
            assertEquals("none.txt", c.getString(0));
            // No size can be read for a missing entry, so the column is null rather than 0.
            assertEquals(true, c.isNull(1));
        }
    }
}
