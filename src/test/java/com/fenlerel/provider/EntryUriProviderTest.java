/*
 * Exercises the provider the app uses to hand its entries to other apps. setUp writes plan.txt
 * into the app's files directory and keeps the application's content resolver. Each test turns the
 * file's uri into a provider uri, either through UriOps.getShareableUri as sharing does or
 * directly with EntryUriProvider.getEntryUri. It then reads columns, content or descriptors
 * through the resolver as an outside app would. The cases cover reading and writing, the app's own
 * columns, a substitute copy, and refusals for a missing target, an unsupported mode and a bare
 * authority uri.
 */
package com.fenlerel.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.Providers;

/**
 * The app hands its own entries (here a local file) to another app as content uris of
 * "<package>.RemoteFiles" (UriOps.getShareableUri, as the opener does); the other app reads the
 * entry's columns and content and writes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryUriProviderTest {
    File file;
    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // the app's own storage is that of its Application (BaseApplication.get())
        file = new File(BaseApplication.get().getFilesDir(), "plan.txt");
        // "first draft" is 11 bytes in UTF-8, which is the SIZE column the first test expects.
        Files.write(file.toPath(), "first draft".getBytes(StandardCharsets.UTF_8));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void otherAppReadsAndWritesTheEntry() throws Exception {
        // No entry and no copy path are passed, so the provider has only the file uri to go on.
        Uri uri = UriOps.getShareableUri(Uri.fromFile(file), null, null);
        assertEquals(EntryUriProvider.AUTHORITY, uri.getAuthority());

        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("plan.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(11L, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("text/plain", c.getString(c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertEquals("first draft", Providers.read(uri));

        // A "w" descriptor writes through to plan.txt itself, as the read after the stream closes
        // shows.
        ParcelFileDescriptor out = resolver.openFileDescriptor(uri, "w");
        // The stream is closed by try-with-resources before the file is read back, so the write is
        // complete when the assertion runs.
        try (FileOutputStream os = new FileOutputStream(out.getFileDescriptor())) {
            os.write("second draft".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("second draft", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void appsOwnColumnsNameTheTarget() {
        Uri uri = EntryUriProvider.getEntryUri(Uri.fromFile(file));
        // The projection asks for REAL_URI and then DATA, so columns 0 and 1 of the cursor come in
        // that order.
        try (Cursor c = resolver.query(uri, new String[] {EntryUriProvider.REAL_URI, MediaStore.MediaColumns.DATA},
                null, null, null)) {
            c.moveToFirst();
            assertEquals(Uri.fromFile(file).toString(), c.getString(0));
            assertEquals(file.getPath(), c.getString(1));
        }
        // the app resolves its own content uri back to the file
        assertEquals(Uri.fromFile(file), UriOps.resolveContentUri(uri, false, true));
    }

    @Test
    public void copyIsServedInsteadOfTheTarget() throws Exception {
        File copy = new File(BaseApplication.get().getCacheDir(), "plan-copy.txt");
        Files.write(copy.toPath(), "local copy".getBytes(StandardCharsets.UTF_8));
        // The third argument names a copy to serve in place of the target. The uri still names
        // plan.txt, yet reading it gives the copy's text.
        Uri uri = UriOps.getShareableUri(Uri.fromFile(file), null, copy.getPath());
        assertEquals("local copy", Providers.read(uri));
    }

    @Test
    public void unknownTargetAndOtherModesAreRefused() {
        Uri gone = EntryUriProvider.getEntryUri(Uri.fromFile(new File(file.getParentFile(), "gone.txt")));
        // A target that does not exist still gets a uri; the failure comes only when it is opened.
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(gone, "r"));
        Uri uri = EntryUriProvider.getEntryUri(Uri.fromFile(file));
        // "r" and "w" are served, as the other tests show, but "rw" is refused.
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(uri, "rw"));
        // A uri with the authority and no entry path gives no cursor at all rather than an empty
        // one.
        assertNull(resolver.query(Uri.parse("content://" + EntryUriProvider.AUTHORITY), null, null, null, null));
    }
}
