/*
 * Checks SendFileUris as the receiving app sees it: publishFile copies a local file and returns a
 * content uri, which the ContentResolver then queries, types and reads. The tests cover a copy
 * that outlives its source, a missing source, a name that was never published, and two publishes
 * of one path that give distinct uris with separate contents.
 */
package sendfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.Providers;

/**
 * A file sent as a copy: publishFile puts it into the send cache and hands out a content uri of
 * "<package>.provider.sendfile" that the receiving app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileUrisTest {

    @Test
    public void receiverReadsThePublishedCopy() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        // The text is 18 ASCII bytes, which is the SIZE the provider must report below.
        Files.write(source.toPath(), "%PDF-1.4 sent copy".getBytes(StandardCharsets.UTF_8));

        Uri uri = SendFileUris.publishFile(source.getPath(), "report.pdf");
        assertNotNull(uri);
        assertEquals("com.fenlerel.soldatra.provider.sendfile", uri.getAuthority());
        // the copy stays readable when the original goes
        assertEquals(true, source.delete());

        // Every read goes through the ContentResolver and the uri, not through the deleted file.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("report.pdf", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(18L, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // getType must report application/pdf for this copy, whose display name ends in .pdf.
        assertEquals("application/pdf", resolver.getType(uri));
        assertEquals("%PDF-1.4 sent copy", Providers.read(uri));
    }

    @Test
    public void missingSourceOrUnpublishedUriHasNoContent() throws Exception {
        // A source path that does not exist gives a null uri, not a thrown exception.
        assertNull(SendFileUris.publishFile("/no/such/file.txt", "file.txt"));

        // buildUri makes a well-formed uri for a name that was never published. Opening it throws
        // FileNotFoundException, yet a query still returns a row whose SIZE is null.
        Uri never = SendFileUris.buildUri("other.txt");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(never, "r"));
        try (Cursor c = resolver.query(never, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            c.moveToFirst();
            assertEquals(true, c.isNull(0));
        }
    }

    @Test
    public void eachPublishGetsItsOwnUri() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
        Files.write(source.toPath(), "one".getBytes(StandardCharsets.UTF_8));
        Uri first = SendFileUris.publishFile(source.getPath(), "a.txt");
        // Two milliseconds pass between the publishes, so the two calls do not fall in the same
        // millisecond.
        Thread.sleep(2);
        // The source is overwritten after the first publish. The first uri still reads "one",
        // which shows that each publish keeps its own copy.
        Files.write(source.toPath(), "two".getBytes(StandardCharsets.UTF_8));
        Uri second = SendFileUris.publishFile(source.getPath(), "a.txt");
        assertNotEquals(first, second);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("one", Providers.read(first));
        assertEquals("two", Providers.read(second));
    }
}
