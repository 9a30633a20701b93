/*
 * Drives GET_CONTENT requests through MdFileSaver and its directory chooser. setUp writes a small
 * text file into a Music folder under the app's files dir. The first test resolves the request to
 * MdFileSaver, opens the chooser at that folder through the "path" extra, taps the file, and
 * checks the OK result: a provider uri with read permission whose content matches. The second test
 * makes one pick, then sends a request without "path" and checks that the chooser starts in the
 * folder of the first pick. waitFor is the polling both tests share.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.provider.EntryUriProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eula.EulaUtils;
import filesource.FileEntry;
import testsupport.Providers;

/**
 * Another app asks for a file (GET_CONTENT): the manifest routes it to the file saver, whose
 * chooser picks a file, and the caller gets the file's content uri.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerForOtherAppsTest {
    /**
     * Both fields are set again by setUp before each test.
     */
    File dir;
    File picked;

    @Before
    public void setUp() throws Exception {
        // Saved before any MdFileSaver is built in the tests.
        EulaUtils.saveAcceptance();
        dir = new File(BaseApplication.get().getFilesDir(), "Music");
        dir.mkdirs();
        picked = new File(dir, "song.txt");
        Files.write(picked.toPath(), "la la".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Idles the main looper after each 25 ms sleep, for at most 200 rounds (about 5 seconds). It
     * returns without failing either way, so a timeout only shows up in the caller's next
     * assertions.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void callerGetsThePickedFile() throws Exception {
        Context app = BaseApplication.get();
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(get, 0);
        assertNotNull("nothing takes GET_CONTENT", target);
        // Compares class names, so the request must land on this exact activity and not on an
        // alias of it.
        assertEquals(MdFileSaver.class.getName(), target.activityInfo.name);

        get.setComponent(new ComponentName(app, target.activityInfo.name));
        // The folder the chooser opens is given as a file uri in the "path" extra.
        get.putExtra("path", Uri.fromFile(dir));
        ActivityController<MdFileSaver> controller = Robolectric.buildActivity(MdFileSaver.class, get).setup();
        // Runs the posted main-thread work, so the chooser exists before getDirectoryChooser is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MdFileSaver saver = controller.get();
        DirectoryChooserFragment chooser = saver.getDirectoryChooser();
        assertNotNull("the chooser is not shown", chooser);

        // the user taps the file in the chooser
        FileEntry entry = UriOps.getEntry(Uri.fromFile(picked), null);
        // Only the entry is passed; the other arguments are null, as for a plain tap.
        chooser.openEntry(null, entry, null);
        // Finishing is the sign that the picked file has been returned to the caller.
        waitFor(saver::isFinishing);

        // The cast picks the shadowOf overload for Activity, which returns the ShadowActivity that
        // holds the result.
        ShadowActivity shadow = shadowOf((Activity) saver);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri result = shadow.getResultIntent().getData();
        assertEquals(EntryUriProvider.AUTHORITY, result.getAuthority());
        assertTrue((shadow.getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("la la", Providers.read(result));
    }

    @Test
    public void nextPickStartsInTheLastFolderOfTheSameCaller() throws Exception {
        // setClass targets the activity directly, so this request skips resolution.
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setClass(BaseApplication.get(), MdFileSaver.class);
        get.putExtra("path", Uri.fromFile(dir));
        MdFileSaver saver = Robolectric.buildActivity(MdFileSaver.class, get).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        saver.getDirectoryChooser().openEntry(null, UriOps.getEntry(Uri.fromFile(picked), null), null);
        waitFor(saver::isFinishing);

        // the next GET_CONTENT of the same caller (here none: "null") names no folder and opens there
        Intent again = new Intent(Intent.ACTION_GET_CONTENT).setClass(BaseApplication.get(), MdFileSaver.class);
        // This intent has no "path" extra, so the starting folder can only come from the earlier
        // pick.
        MdFileSaver second = Robolectric.buildActivity(MdFileSaver.class, again).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A uri equality check: the chooser's first folder must be the same file uri as dir.
        assertEquals(Uri.fromFile(dir), second.getDirectoryChooser().args.initialDir.uri);
    }
}
