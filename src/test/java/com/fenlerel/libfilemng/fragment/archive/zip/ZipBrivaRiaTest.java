/*
 * Zip archives are opened as folders and their entries are read back through the app. Most tests
 * build an archive with TestZips and pass it to open(). open() starts FileSaver in PickFile mode
 * with the archive's file Uri as "path" and returns the chooser's current fragment, which must be
 * a ZipBrivaRia. The tests then click entries and answer the password or encoding dialogs. A
 * picked entry comes back as a content Uri in the activity's result intent and is read with
 * Providers.read. waitFor runs the main looper between checks, because listing, picking and
 * dialogs finish on later loop turns.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.dialog.PasswordDialogFragment;
import com.fenlerel.office.FileSaver;
import com.fenlerel.office.FileSaverMode;
import com.fenlerel.office.ui.textenc.TextEncodingDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eula.EulaUtils;
import filesource.FileEntry;
import testsupport.Browse;
import testsupport.LocalFolderBrowser;
import testsupport.Providers;
import testsupport.TestZips;

/**
 * A zip archive browsed as a folder (here in the "pick a file" chooser) and its entries read
 * through ZipProvider; password-protected entries, names that need an encoding, and a damaged archive.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipBrivaRiaTest {
    /**
     * Set by open(zip, ...) and read by the tests afterwards, so open must run before any use; it
     * is null until then.
     */
    private FileSaver saver;

    @Before
    public void setUp() {
        // Both storage permissions are granted, and the EULA flag is stored, before any activity
        // is built; commit writes the preference synchronously, before the next statement runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).commit();
    }

    @Test
    public void browsesAZipAndReadsAnEntry() throws Exception {
        File zip = temp("docs.zip");
        // A null second argument here, against an encoding name in the legacy-name test; the
        // nested "inner/photo.jpg" entry should surface at the top level only as the folder
        // "inner".
        new TestZips(zip, null).add("readme.txt", "hello zip").add("inner/photo.jpg", "jpg").close();
        ZipBrivaRia dir = open(zip);
        // Only the top level is listed: "inner" stands for the nested photo, so photo.jpg itself
        // is absent.
        assertEquals(List.of("inner", "readme.txt"), names(dir));

        // In PickFile mode a click on a file entry ends with a result intent, which arrives on a
        // later loop turn; hence the waitFor.
        dir.onEntryClicked(entry(dir, "readme.txt"));
        waitFor(() -> shadowOf(saver).getResultIntent() != null);
        Uri picked = shadowOf(saver).getResultIntent().getData();
        // The pick is handed over as a content Uri rather than a file Uri into the archive, and
        // its stream yields the entry's text.
        assertEquals("content", picked.getScheme());
        assertEquals("hello zip", Providers.read(picked));
    }

    @Test
    public void tappedInTheBrowserListsItsEntries() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("zips");
        new TestZips(new File(dir, "docs.zip"), null).add("readme.txt", "hello zip").close();
        Browse.tap(b.open(dir), "docs.zip");
        // The condition needs both the fragment type and the listing, because the folder swaps to
        // ZipBrivaRia before its entries are loaded.
        b.until(() -> b.folder() instanceof ZipBrivaRia && names(b.folder()).equals(List.of("readme.txt")));
    }

    @Test
    public void aDamagedZipTappedInTheBrowserReportsADamagedFile() throws Exception {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("zips");
        // Plain text under a .zip name, so opening it as an archive fails.
        Files.write(new File(dir, "broken.zip").toPath(), "no zip at all".getBytes());
        Browse.tap(b.open(dir), "broken.zip");
        // The failure shows up as the Error view mode of the zip folder, not as an exception or a
        // different fragment.
        b.until(() -> b.folder() instanceof ZipBrivaRia && b.folder().viewMode == DirViewMode.Error);
        android.widget.TextView error = b.folder().getView().findViewById(com.fenlerel.soldatra.R.id.error_message);
        assertEquals(b.activity.getString(com.fenlerel.soldatra.R.string.error_file_was_corrupted), error.getText().toString());
    }

    @Test
    public void protectedEntryOpensWithTheRightPassword() throws Exception {
        File zip = temp("locked.zip");
        // The single entry is ZipCrypto-encrypted under "s3same"; the first attempt below types
        // "sesame", which differs by one character.
        new TestZips(zip, null).addZipCrypto("secret.txt", "classified", "s3same").close();
        ZipBrivaRia dir = open(zip);

        dir.onEntryClicked(entry(dir, "secret.txt"));
        enterPassword(dir, "sesame");
        // a wrong password: an error, nothing is picked
        assertNull(shadowOf(saver).getResultIntent());
        // The latest dialog is the password error alert; its message view must hold the
        // archive_password_error text.
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        String message = ((android.widget.TextView) error.findViewById(android.R.id.message)).getText().toString();
        assertEquals(saver.getString(com.fenlerel.soldatra.R.string.archive_password_error), message);
        // The error alert is closed before the second click on the same entry, which must ask for
        // the password again.
        error.dismiss();

        dir.onEntryClicked(entry(dir, "secret.txt"));
        enterPassword(dir, "s3same");
        waitFor(() -> shadowOf(saver).getResultIntent() != null);
        assertEquals("classified", Providers.read(shadowOf(saver).getResultIntent().getData()));
    }

    @Test
    public void legacyNamesAskForTheirEncoding() throws Exception {
        File zip = temp("names.zip");
        // The entry name is written in the IBM866 encoding.
        new TestZips(zip, "IBM866").add("Отчёт.txt", "x").close();
        // Entries are not awaited here; the test first waits for the TextEncodingDialog, and the
        // listing is checked only after OK is pressed with IBM866 selected.
        ZipBrivaRia dir = open(zip, false);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextEncodingDialog);
        TextEncodingDialog dialog = (TextEncodingDialog) ShadowDialog.getLatestDialog();
        // The spinner position is the index of "IBM866" in the dialog's own encodings list.
        dialog.spinner.setSelection(dialog.encodings.indexOf("IBM866"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !names(dir).isEmpty());
        assertEquals(List.of("Отчёт.txt"), names(dir));
    }

    /**
     * The usual case: returns only once the archive lists at least one named entry.
     */
    private ZipBrivaRia open(File zip) throws Exception {
        ZipBrivaRia dir = open(zip, true);
        return dir;
    }

    /**
     * Launches the chooser on the archive and waits until a current fragment exists. When
     * waitForEntries is false, the fragment may still be empty, or waiting on a dialog, when it is
     * returned.
     */
    private ZipBrivaRia open(File zip, boolean waitForEntries) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileSaver.class)
                .putExtra("mode", FileSaverMode.PickFile).putExtra("path", Uri.fromFile(zip));
        saver = Robolectric.buildActivity(FileSaver.class, intent).setup().get();
        waitFor(() -> saver.getDirectoryChooser() != null && saver.getDirectoryChooser().getCurrentFragment() != null);
        BrivaRia dir = saver.getDirectoryChooser().getCurrentFragment();
        assertTrue(dir instanceof ZipBrivaRia);
        if (waitForEntries) {
            waitFor(() -> !names(dir).isEmpty());
        }
        return (ZipBrivaRia) dir;
    }

    /**
     * Waits until a PasswordDialogFragment is among the folder's child fragments, types the
     * password, and presses OK. It returns once that fragment is no longer added, so the caller
     * sees the outcome of the attempt, such as the error alert or the pick, and not the open
     * dialog.
     */
    private void enterPassword(ZipBrivaRia dir, String password) throws Exception {
        waitFor(() -> dir.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PasswordDialogFragment));
        PasswordDialogFragment dialog = (PasswordDialogFragment) dir.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PasswordDialogFragment).findFirst().get();
        dialog.getPasswordField().setText(password);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isAdded());
    }

    /**
     * Entry names in adapter order, skipping any entry whose name is blank after trimming.
     */
    private static List<String> names(BrivaRia dir) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : dir.adapter.entries) {
            if (!e.getName().trim().isEmpty()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /**
     * The first entry with exactly this name; get() throws NoSuchElementException when there is
     * none.
     */
    private static FileEntry entry(BrivaRia dir, String name) {
        return dir.adapter.entries.stream().filter(e -> e.getName().equals(name)).findFirst().get();
    }

    /**
     * Each call makes a new temporary directory, so archives of different tests never share a
     * folder.
     */
    private static File temp(String name) throws Exception {
        return new File(Files.createTempDirectory("zip").toFile(), name);
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 seconds in all. For
     * example, if the condition becomes true after the third round, the loop stops there. A final
     * idle runs either way before the "timed out" assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
