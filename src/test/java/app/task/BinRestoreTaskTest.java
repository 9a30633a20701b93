/*
 * Tests the bin view against the test server: restoring a file, deleting one for good after a
 * confirmation, and emptying the bin through a link in its info text. setUp makes a new user and
 * writes two files straight into that user's drive folder on the server. It moves both files to
 * the bin through the server API, signs the app in, opens the bin URI, and waits until both
 * entries show. inBin reads the server's bin listing. Each test checks that listing first, then
 * waits for the on-screen list to match it.
 */
package app.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.fragments.bin.BinFragment;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import accounts.CloudUris;
import testsupport.AppLogin;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;
import testsupport.TestServers;

/** The drive's bin (on the replacement server): restore a file, delete one for good. */
@RunWith(RobolectricTestRunner.class)
public class BinRestoreTaskTest {
    LocalFolderBrowser b;
    File drive;
    com.fenlerel.connect.common.api.Files server;

    @Before
    public void setUp() throws Exception {
        TestServers.maker();
        ServerUser user = AppLogin.newUser("binned");
        drive = TestServers.maker().driveFolder(user.email);
        drive.mkdirs();
        Files.write(new File(drive, "gone.txt").toPath(), "g".getBytes());
        Files.write(new File(drive, "lost.txt").toPath(), "l".getBytes());
        server = user.api(com.fenlerel.connect.common.api.Files.class);
        // Both files are binned through the API before the app signs in, so the bin view lists
        // them on its first load.
        server.fileDeleteToBin(AppLogin.fileId(user, "gone.txt"), null);
        server.fileDeleteToBin(AppLogin.fileId(user, "lost.txt"), null);
        AppLogin.signInWithoutScreen(user);
        b = LocalFolderBrowser.start();
        b.activity.openUri(FileEntry.mdbinUri, null, null);
        // Waits until the current folder is a BinFragment showing both entries, so each test
        // starts from a loaded list.
        b.until(() -> b.folder() instanceof BinFragment && b.entry("gone.txt") != null && b.entry("lost.txt") != null);
    }

    @Test
    public void restoreAFileFromTheBin() {
        b.entryMenu(R.id.restore_item, "gone.txt");
        // The server state is checked first; the next wait then expects the on-screen list to
        // follow, with a limit of 5000.
        b.until(() -> !inBin().contains("gone.txt"));
        // the list follows at once
        b.until(() -> b.entry("gone.txt") == null && b.entry("lost.txt") != null, 5000);
        // back in My files
        b.activity.openUri(CloudUris.getRootUri(), null, null);
        // Waits until the shown folder's URI equals the root URI and the restored file is listed
        // there.
        b.until(() -> b.folder() != null && CloudUris.getRootUri().equals(b.folder().getCurrentUri())
                && b.entry("gone.txt") != null);
        // Restoring one file leaves the other one in the bin.
        assertTrue(inBin().contains("lost.txt"));
    }

    @Test
    public void deleteAFileForGood() {
        b.entryMenu(R.id.delete_item, "lost.txt");
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // texts() gathers the dialog's texts, so the assertion can show what the dialog actually
        // said when the title is missing.
        String asked = LocalFolderBrowser.texts(ShadowDialog.getLatestDialog());
        assertTrue(asked, asked.contains(b.activity.getString(R.string.delete_from_bin_dialog_title)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.until(() -> !inBin().contains("lost.txt"));
        assertTrue(inBin().contains("gone.txt"));
        b.until(() -> b.entry("lost.txt") == null && b.entry("gone.txt") != null, 5000);
        // Deleting for good also removes the file from the user's drive folder on the server.
        assertFalse(new File(drive, "lost.txt").exists());
    }

    @Test
    public void emptyTheBin() {
        // the "Empty bin" link of the bin's text, then OK
        TextView info = b.folder().getView().findViewById(R.id.recycle_bin_info_text);
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.until(() -> inBin().isEmpty());
        b.until(() -> b.entry("gone.txt") == null && b.entry("lost.txt") == null, 5000);
    }

    /** The names in the bin, as the server has them. */
    java.util.List<String> inBin() {
        // The list is rebuilt from listBin(null) on every call, so repeated calls inside until()
        // see the server's latest state.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.fenlerel.connect.common.files.FileResult f : server.listBin(null).getItems()) {
            names.add(f.getName());
        }
        return names;
    }

}
