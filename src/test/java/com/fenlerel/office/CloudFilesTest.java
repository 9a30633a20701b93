package com.fenlerel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import com.fenlerel.office.jalbeVex.AccountFilesFragment;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.clouds.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import filesource.FileEntry;
import testsupport.LocalFolderBrowser;
import testsupport.Providers;
import testsupport.TestServers;

/**
 * The files of a cloud account managed from its folder screen, as the app's actions do it: a file
 * opened (its content read), a thumbnail, a new folder (the "New folder" dialog's createFolder), a rename
 * (RenameOp: FileEntry.rename) and a delete (DeleteTask: FileEntry.delete); the replacement's folder
 * shows each result.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {
    private CloudServer clouds;

    @Before
    public void servers() {
        clouds = TestServers.clouds();
    }

    private static FileEntry listed(CloudSteps app, String name) {
        for (FileEntry e : app.currentFolder().adapter.entries)
            if (name.equals(e.getName()))
                return e;
        throw new AssertionError(name + " not listed; " + app);
    }

    /** Adds the account, opens its folder (Google: "My Drive") and does each action there. */
    private void manage(AccountType type, String provider, String email, Map<String, String> features,
            boolean folders) throws Throwable {
        File dir = clouds.accountFolder(provider, email);
        Files.writeString(new File(dir, "Notes.txt").toPath(), "some notes");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "Pic.png"));
        CloudSteps app = CloudSteps.startApp(features);
        BaseAccount account = app.addAccount(type, email);
        List<FileEntry> listed = app.awaitListing(account.toUri());
        if (type == AccountType.Google)
            listed = app.open("My Drive");
        assertEquals(List.of("Notes.txt", "Pic.png"), CloudSteps.names(listed));

        FileEntry notes = listed(app, "Notes.txt");
        String text = CloudSteps.inBackground(() -> {
            try (InputStream in = notes.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        });
        assertEquals("some notes", text);
        FileEntry pic = listed(app, "Pic.png");
        assertNotNull("no thumbnail", CloudSteps.inBackground(() -> pic.getThumbnail(32, 32)));

        if (folders) {
            AccountFilesFragment screen = (AccountFilesFragment) app.currentFolder();
            CloudSteps.inBackground(() -> {
                screen.createFolder("Docs");
                return null;
            });
            assertTrue(new File(dir, "Docs").isDirectory());
        }
        CloudSteps.inBackground(() -> {
            notes.rename("Renamed.txt");
            return null;
        });
        assertEquals("some notes", Files.readString(new File(dir, "Renamed.txt").toPath()));
        assertFalse(new File(dir, "Notes.txt").exists());
        CloudSteps.inBackground(() -> {
            pic.delete();
            return null;
        });
        assertFalse(new File(dir, "Pic.png").exists());
    }

    /**
     * "Delete" in a Google Drive file's menu, confirmed: the file goes to the Drive trash (the
     * replacement answers canDelete only where the listing asks for it, as Drive does).
     */
    @Test
    public void googleDriveDeleteFromTheMenuMovesToTheTrash() throws Throwable {
        String email = "go-bin@example.com";
        File dir = clouds.accountFolder(CloudServer.DRIVE, email);
        Files.writeString(new File(dir, "Notes.txt").toPath(), "some notes");
        LocalFolderBrowser b = LocalFolderBrowser.start(); // with the file operations' service
        AccountMethods.get().clearPersistedAccountListCache();
        CloudSteps app = new CloudSteps(b.activity);
        app.awaitListing(app.addAccount(AccountType.Google, email).toUri());
        app.open("My Drive");
        b.entryMenu(R.id.delete, "Notes.txt");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.until(() -> !new File(dir, "Notes.txt").exists());
        assertEquals("some notes", Files.readString(new File(dir.getParentFile(), email + ".trash/Notes.txt").toPath()));
    }

    /**
     * A tapped file of a Box and of a Google Drive folder, reached as a user does: the account added, then
     * the root list (which reads the account list again) and the account's row; the app that takes the file
     * is started with a uri that reads as the file.
     */
    @Test
    public void tappedFileOpensInTheAppThatTakesIt() throws Throwable {
        ComponentName office = new ComponentName("com.fenlerel.office", "com.fenlerel.office.ViewActivity");
        IntentFilter text = new IntentFilter(Intent.ACTION_VIEW, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(office);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(office, text);
        CloudSteps app = CloudSteps.startApp(null);
        tapAndRead(app, AccountType.BoxNet, CloudServer.BOX, "bo-open@example.com");
        tapAndRead(app, AccountType.Google, CloudServer.DRIVE, "go-open@example.com");
    }

    private void tapAndRead(CloudSteps app, AccountType type, String provider, String email) throws Throwable {
        Files.writeString(new File(clouds.accountFolder(provider, email), "Notes.txt").toPath(), "some notes");
        Uri account = app.addAccount(type, email).toUri();
        app.awaitListing(account);
        app.activity.openUri(FileEntry.ROOT_URI, null, null);
        app.tap(app.awaitListing(FileEntry.ROOT_URI).stream().filter(e -> account.equals(e.getUri())).findFirst().get());
        app.awaitListing(account);
        if (type == AccountType.Google)
            app.open("My Drive");
        app.tap(listed(app, "Notes.txt"));
        Intent started = CloudSteps.await("the app that takes Notes.txt", () -> shadowOf(app.activity).getNextStartedActivity());
        assertEquals("com.fenlerel.office", started.getPackage());
        assertEquals("some notes", CloudSteps.inBackground(() -> Providers.read(started.getData())));
    }

    @Test
    public void box() throws Throwable {
        manage(AccountType.BoxNet, CloudServer.BOX, "bo-files@example.com", null, true);
    }

    @Test
    public void dropbox() throws Throwable {
        manage(AccountType.DropBox, CloudServer.DROPBOX, "do-files@example.com", null, true);
    }

    @Test
    public void googleDrive() throws Throwable {
        manage(AccountType.Google, CloudServer.DRIVE, "go-files@example.com", null, true);
    }

    /** OneDrive (personal): its client has no new-folder call. */
    @Test
    public void oneDrive() throws Throwable {
        manage(AccountType.SkyDrive, CloudServer.ONEDRIVE, "on-files@example.com", null, false);
    }

    @Test
    public void oneDriveForBusiness() throws Throwable {
        manage(AccountType.MsalGraph, CloudServer.GRAPH, "bu-files@example.com", Map.of("MDP-A", "yes"), true);
    }

    /** A folder removed on the provider's site after it was listed: opening it shows an error in place of the list. */
    @Test
    public void removedFolderShowsAnError() throws Throwable {
        File dir = clouds.accountFolder(CloudServer.DROPBOX, "gone@example.com");
        assertTrue(new File(dir, "Gone").mkdirs());
        CloudSteps app = CloudSteps.startApp(null);
        BaseAccount account = app.addAccount(AccountType.DropBox, "gone@example.com");
        app.awaitListing(account.toUri());
        FileEntry gone = listed(app, "Gone");
        assertTrue(new File(dir, "Gone").delete());
        app.tap(gone);
        TextView error = CloudSteps.await("the error", () -> {
            BrivaRia f = app.currentFolder();
            TextView v = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.error_message);
            return v != null && gone.getUri().equals(f.getFolderUri()) && v.isShown() ? v : null;
        });
        assertEquals(app.activity.getString(R.string.error_text_while_cannot_access_account_folder), error.getText().toString());
    }
}
