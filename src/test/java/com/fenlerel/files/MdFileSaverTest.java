/*
 * Simulates another app sharing a text file into MdFileSaver, then checks saving into a local
 * folder and a sign-in while the folder picker is open. GalleryFiles is registered under the
 * sharing app's authority and serves one temp file, reporting its name and size through query.
 * setUp starts a local folder browser, creates the target folder and writes the shared file before
 * any saver is built. pickerOnTarget sends ACTION_SEND with a content URI on that authority, then
 * moves the saver's directory chooser to the target folder. Both tests start from that picker
 * state.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import accounts.CloudUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.soldatra.R;

import testsupport.AppLogin;
import testsupport.LocalFolderBrowser;
import testsupport.RealPipe;

/** Another app shares a file to this app (SEND), and the user saves it into a local folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealPipe.class)
public class MdFileSaverTest {
    /** The sharing app's files provider. */
    public static final class GalleryFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; setUp assigns the file before
         * the provider is registered.
         */
        static File file;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers one row whatever the URI, projection or selection: the display name
            // holiday.txt and the file's real length, which is 5 bytes for "sunny".
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {"holiday.txt", file.length()});
            return c;
        }

        public String getType(Uri uri) {
            return "text/plain";
        }

        /**
         * The shared content is read through this read-only descriptor; the mode argument is not
         * used.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Writes are not served: insert returns null, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    LocalFolderBrowser b;
    File target;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        target = LocalFolderBrowser.newFolder("saved");
        // A new temp file for each test, written with "sunny" before the provider exists.
        GalleryFiles.file = File.createTempFile("shared", ".txt");
        Files.write(GalleryFiles.file.toPath(), "sunny".getBytes(StandardCharsets.UTF_8));
        // This authority matches the content URI built in pickerOnTarget; with any other authority
        // that URI would not reach this provider.
        Robolectric.setupContentProvider(GalleryFiles.class, "com.example.gallery.files");
    }

    /** Another app shares holiday.txt with the saver; its folder picker shows the target folder. */
    DirectoryChooserFragment pickerOnTarget() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery.files/holiday.txt"))
                .setClass(RuntimeEnvironment.getApplication(), MdFileSaver.class);
        MdFileSaver saver = Robolectric.buildActivity(MdFileSaver.class, send).setup().get();
        // The chooser and its current fragment must both exist before navigateTo is called on it.
        b.until(() -> saver.getDirectoryChooser() != null && saver.getDirectoryChooser().getCurrentFragment() != null);
        DirectoryChooserFragment chooser = saver.getDirectoryChooser();
        chooser.navigateTo(Uri.fromFile(target), null, null);
        // The helper returns only once the chooser shows the target folder's file URI, so callers
        // act on that folder.
        b.until(() -> chooser.getCurrentFragment() != null
                && Uri.fromFile(target).equals(chooser.getCurrentFragment().getCurrentUri()));
        return chooser;
    }

    @Test
    public void saveASharedFileIntoAFolder() {
        DirectoryChooserFragment chooser = pickerOnTarget();
        View confirm = chooser.getDialog().findViewById(R.id.btnConfirm);
        assertNotNull(confirm);
        // The confirm button is clicked only after it reports enabled.
        b.until(confirm::isEnabled);
        confirm.performClick();
        File saved = new File(target, "holiday.txt");
        // 5 is the byte length of "sunny", so the wait ends only when the whole content has been
        // written under the provider's display name.
        b.until(() -> saved.length() == 5);
    }

    /** The saver's folder picker stays open when the user signs in with another account: it shows that account's drive. */
    @Test
    public void anOpenPickerSurvivesASignIn() {
        DirectoryChooserFragment chooser = pickerOnTarget();
        // A new account signs in without the sign-in screen. The chooser must then show that
        // account's drive URI, built from its account id, and its dialog must still exist.
        AppLogin.signInWithoutScreen(AppLogin.newUser("other"));
        Uri drive = CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId());
        b.until(() -> chooser.getCurrentFragment() != null && drive.equals(chooser.getCurrentFragment().getCurrentUri()));
        assertNotNull(chooser.getDialog());
    }
}
