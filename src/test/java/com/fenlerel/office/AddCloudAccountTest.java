package com.fenlerel.office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.jalbeVex.AccountType;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import localserver.clouds.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import filesource.FileEntry;
import testsupport.TestServers;

/**
 * From the app's start, an account of each provider is added through the "Add
 * cloud" list and its sign-in, its folder lists the files put in the replacement's folder, and a file
 * written from the app (UriOps.writeEntry, as a paste or an upload does) lands there.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCloudAccountTest {
    private CloudServer clouds;

    @Before
    public void servers() {
        clouds = TestServers.clouds();
    }

    /**
     * Returns the folder rather than the file, so the caller can later look for the uploaded file
     * beside Put.txt.
     */
    private File put(String provider, String email, String name, String text) throws Exception {
        File dir = clouds.accountFolder(provider, email);
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return dir;
    }

    private static void write(Uri folder, String name, byte[] data) throws Exception {
        // The null last argument leaves the remaining write options to writeEntryWithDefaults.
        FileEntry e = UriOps.writeEntryWithDefaults(folder, name, new ByteArrayInputStream(data), null);
        // Fails if the returned entry's name differs from the one requested.
        assertEquals(name, e.getName());
    }

    @Test
    public void googleDrive() throws Exception {
        File dir = put(CloudServer.DRIVE, "gus@example.com", "Put.txt", "put there");
        // null asks for no premium features; the free account list still offers Google.
        CloudSteps app = CloudSteps.startApp(null);
        BaseAccount account = app.addAccount(AccountType.Google, "gus@example.com");

        // the app opens the new account: its root, then "My Drive"
        assertEquals(List.of("My Drive", "Shared with me"), CloudSteps.names(app.awaitListing(account.toUri())));
        // Put.txt lives under "My Drive", not at the account root.
        assertEquals(List.of("Put.txt"), CloudSteps.names(app.open("My Drive")));
        byte[] data = "from the app".getBytes(StandardCharsets.UTF_8);
        // Writes into "My Drive", the folder now on screen, which maps to the account's disk
        // folder.
        write(app.currentFolder().getFolderUri(), "Up.txt", data);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "Up.txt").toPath()));
    }

    /**
     * For providers whose account root is itself the file folder, so both the listing and the
     * upload use account.toUri() directly.
     */
    private void addAndUpload(AccountType type, String provider, String email, Map<String, String> features) throws Exception {
        File dir = put(provider, email, "Put.txt", "put there");
        CloudSteps app = CloudSteps.startApp(features);
        BaseAccount account = app.addAccount(type, email);

        // the app opens the new account
        assertEquals(List.of("Put.txt"), CloudSteps.names(app.awaitListing(account.toUri())));
        byte[] data = "from the app".getBytes(StandardCharsets.UTF_8);
        write(account.toUri(), "Up.txt", data);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "Up.txt").toPath()));
    }

    @Test
    public void dropbox() throws Exception {
        addAndUpload(AccountType.DropBox, CloudServer.DROPBOX, "dora@example.com", null);
    }

    @Test
    public void box() throws Exception {
        addAndUpload(AccountType.BoxNet, CloudServer.BOX, "bea@example.com", null);
    }

    @Test
    public void oneDrive() throws Exception {
        // SkyDrive is the account type for personal OneDrive.
        addAndUpload(AccountType.SkyDrive, CloudServer.ONEDRIVE, "olga@example.com", null);
    }

    @Test
    public void oneDriveForBusiness() throws Exception {
        // offered to premium users only
        addAndUpload(AccountType.MsalGraph, CloudServer.GRAPH, "eve@example.com", Map.of("MDP-A", "yes"));
    }
}
