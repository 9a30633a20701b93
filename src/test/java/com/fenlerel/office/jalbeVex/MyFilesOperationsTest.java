/*
 * Tests delete, rename, upload, new-folder and download on the cloud root listing against a test
 * server, checking each result in the account's drive folder as plain files. setUp makes a user
 * whose drive holds a.txt ("alpha") and a Docs folder, signs in without the screen, starts the
 * browser harness, opens the cloud root and waits until both entries are listed, so each test
 * starts from that state. Tests act as the user would, through entry menus, the "+" button and the
 * dialogs that follow, then use b.until to wait first for the server file and then for the list.
 * systemFilePicker, newFolder and nameDialog hold the shared steps of the "+" flow and the name
 * dialog.
 */
package com.fenlerel.office.jalbeVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;
import testsupport.AppLogin;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The operations on a My files entry against the replacement server (the cloud side of delete,
 * rename, upload and download), from the entry menu or the "+" button as the user
 * reaches them; the server's folder of the account shows each result.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFilesOperationsTest {
    /**
     * The harness is made again in each setUp, and every wait and view lookup goes through it.
     */
    LocalFolderBrowser b;
    /**
     * The account's folder on the server. Tests write into it to stand for changes made elsewhere,
     * and read it to check results.
     */
    File drive;

    @Before
    public void setUp() throws Exception {
        TestServers.maker();
        ServerUser cy = AppLogin.newUser("cy");
        drive = TestServers.maker().driveFolder(cy.email);
        Files.write(new File(drive, "a.txt").toPath(), "alpha".getBytes());
        new File(drive, "Docs").mkdirs();
        // Signing in before the browser starts means the cloud root opened below belongs to this
        // account.
        AppLogin.signInWithoutScreen(cy);
        b = LocalFolderBrowser.start();
        b.activity.openUri(CloudUris.getRootUri(), null, null);
        // Both the folder's URI and the two entries are awaited, so the entry menus in the tests
        // find a.txt already listed.
        b.until(() -> b.folder() != null && CloudUris.getRootUri().equals(b.folder().getCurrentUri())
                && b.entry("a.txt") != null && b.entry("Docs") != null);
    }

    @Test
    public void renameAFile() {
        b.entryMenu(R.id.rename, "a.txt");
        AlertDialog d = nameDialog();
        ((EditText) d.findViewById(R.id.new_name)).setText("b.txt");
        // pump lets queued UI work from the text change run before OK is pressed.
        b.pump();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server copy is checked first, then the listing, because the list changes only after
        // the server call finishes.
        b.until(() -> new File(drive, "b.txt").exists());
        assertFalse(new File(drive, "a.txt").exists());
        b.until(() -> b.entry("b.txt") != null && b.entry("a.txt") == null);
    }

    @Test
    public void deleteAFileToTheBin() throws Exception {
        b.entryMenu(R.id.delete, "a.txt");
        // A one-element array lets the lambda below keep the dialog it finds, since a lambda
        // cannot assign a local variable.
        AlertDialog[] d = new AlertDialog[1];
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (d[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        d[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.until(() -> !new File(drive, "a.txt").exists());
        // The bin is a sibling of the drive folder and is walked at every depth, because a.txt may
        // sit in a subfolder there. The stream is closed by the try.
        try (java.util.stream.Stream<java.nio.file.Path> inBin = Files.walk(new File(drive.getParentFile(), "bin").toPath())) {
            assertTrue("in the server's bin", inBin.anyMatch(p -> p.getFileName().toString().equals("a.txt")));
        }
        // the list shows it gone once reloaded (a pull on the list)
        b.folder().updateDirView();
        // Requiring Docs as well shows that the list was reloaded and not simply left empty.
        b.until(() -> b.entry("a.txt") == null && b.entry("Docs") != null);
    }

    @Test
    public void uploadAFileFromTheDevice() throws Exception {
        File local = new File(LocalFolderBrowser.newFolder("up"), "photo.jpg");
        // Four bytes, so the waits below can use the length 4 to tell when the upload has
        // finished.
        Files.write(local.toPath(), new byte[]{1, 2, 3, 4});
        ShadowActivity.IntentForResult content = systemFilePicker();
        assertEquals(Intent.ACTION_GET_CONTENT, content.intent.getAction());
        // The picker's result carries the local file's URI as its data, which is the single-file
        // form of the answer.
        shadowOf(b.activity).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        b.until(() -> new File(drive, "photo.jpg").length() == 4);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(drive, "photo.jpg").toPath()));
        b.until(() -> b.entry("photo.jpg") != null);
    }

    @Test
    public void aNewFolderShowsAtOnce() {
        newFolder("Photos");
        // This check does not wait, so the folder must already exist on the server when
        // newFolder's pumps return.
        assertTrue(new File(drive, "Photos").isDirectory());
        b.until(() -> b.entry("Photos") != null, 5000);
    }

    @Test
    public void aTakenFolderNameGetsAMessage() {
        // another device made the folder after the list was read
        new File(drive, "Taken").mkdirs();
        // The listing was read before Taken existed, so the app only learns of the clash from the
        // server's reply.
        newFolder("Taken");
        // A showing dialog without the name field is the message dialog and not the name dialog
        // still open.
        b.until(() -> b.dialog() != null && b.dialog().isShowing() && b.dialog().findViewById(R.id.new_name) == null);
        String shown = LocalFolderBrowser.texts(b.dialog());
        assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.folder_already_exists)));
    }

    /** "+" → the upload picker → "Upload": the system's file picker that the app starts. */
    ShadowActivity.IntentForResult systemFilePicker() {
        ShadowActivity shadow = shadowOf(b.activity);
        b.activity.onAddButtonClicked();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_picker_option", UploadPickerOption.UPLOAD));
        return shadow.getNextStartedActivityForResult();
    }

    /** "+" → "Folder" → the name → OK. */
    void newFolder(String name) {
        ShadowActivity shadow = shadowOf(b.activity);
        b.activity.onAddButtonClicked();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // Answering the picker with FOLDER makes the app show the name dialog instead of the
        // system file picker.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_picker_option", UploadPickerOption.FOLDER));
        AlertDialog d = nameDialog();
        ((EditText) d.findViewById(R.id.new_name)).setText(name);
        b.pump();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second pump lets the create request and its reply be handled before the caller
        // checks the server.
        b.pump();
    }

    @Test
    public void uploadTwoFilesFromTheDevice() throws Exception {
        File dir = LocalFolderBrowser.newFolder("up");
        Files.write(new File(dir, "one.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(dir, "two.txt").toPath(), "two".getBytes());
        ShadowActivity.IntentForResult content = systemFilePicker();
        // the system's file picker hands back the two picked files
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(dir, "one.jpg")));
        picked.addItem(new ClipData.Item(Uri.fromFile(new File(dir, "two.txt"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(b.activity).receiveResult(content.intent, Activity.RESULT_OK, result);
        // The lengths, 4 bytes and 3 for "two", show that both files arrived whole.
        b.until(() -> new File(drive, "one.jpg").length() == 4 && new File(drive, "two.txt").length() == 3);
        b.until(() -> b.entry("one.jpg") != null && b.entry("two.txt") != null, 5000);
    }

    @Test
    public void downloadAFileToTheDevice() throws Exception {
        b.entryMenu(R.id.download, "a.txt");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // The wait needs exactly one request, so the menu action must enqueue a single download.
        b.until(() -> sdm.getRequestCount() == 1);
        DownloadManager.Request enqueued = null;
        // The request's id is not known to the test, so ids 0 to 9 are tried until one request is
        // found.
        for (long id = 0; enqueued == null && id < 10; id++) {
            enqueued = sdm.getRequest(id);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
        assertTrue(request.getDestination().toString().endsWith("/a.txt"));
        // Reading the request's URI must give "alpha", the contents setUp wrote, so the download
        // is served from the server's copy.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            assertArrayEquals("alpha".getBytes(), in.readAllBytes());
        }
    }

    AlertDialog nameDialog() {
        // Requiring the new_name field tells the name dialog apart from other alert dialogs, such
        // as the delete confirmation.
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_name) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
