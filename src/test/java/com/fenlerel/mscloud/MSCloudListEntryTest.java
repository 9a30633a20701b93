package com.fenlerel.mscloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.libfilemng.UriOps;

import accounts.CloudUris;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * The app against the replacement of the maker's servers, through the code the browser
 * uses for My files (UriOps and the drive's entries): a folder that holds files put in the server's
 * data folder lists; an upload, a download, a rename and a delete show in that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MSCloudListEntryTest {
    private File drive;

    @Before
    public void signIn() {
        TestServers.maker();
        AppLogin.startBrowser();
        drive = TestServers.maker().driveFolder(AppLogin.signUpAndSignIn("max").email);
    }

    @Test
    public void listsUploadsDownloadsRenamesAndDeletesOnTheServer() throws Throwable {
        Files.write(new File(drive, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        new File(drive, "Docs").mkdirs();
        Uri root = CloudUris.getRootUri();
        assertEquals(List.of("Docs", "notes.txt"), names(UriOps.listEntries(root, true)));

        byte[] data = "uploaded by the app".getBytes(StandardCharsets.UTF_8);
        FileEntry up = UriOps.writeEntryWithDefaults(root, "up.txt", new ByteArrayInputStream(data), null);
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "up.txt").toPath()));

        FileEntry notes = find(UriOps.listEntries(root, true), "notes.txt");
        try (InputStream in = notes.openRawInputStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        up.rename("renamed.txt");
        assertFalse(new File(drive, "up.txt").exists());
        assertArrayEquals(data, Files.readAllBytes(new File(drive, "renamed.txt").toPath()));

        // the delete of DeleteTask (to the bin): the file leaves the drive
        find(UriOps.listEntries(root, true), "renamed.txt").moveToBin();
        assertFalse(new File(drive, "renamed.txt").exists());
        assertEquals(List.of("Docs", "notes.txt"), names(UriOps.listEntries(root, true)));
    }

    static List<String> names(FileEntry[] entries) {
        List<String> names = new ArrayList<>();
        for (FileEntry e : entries) {
            names.add(e.getName());
        }
        names.sort(null);
        return names;
    }

    static FileEntry find(FileEntry[] entries, String name) {
        for (FileEntry e : entries) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        throw new AssertionError("no " + name);
    }
}
