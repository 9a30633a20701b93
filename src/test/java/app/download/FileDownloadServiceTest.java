/*
 * Runs a web download end to end. An http VIEW intent for a text file on the maker test server
 * must resolve to IntentActivity, which starts FileDownloadService; the service writes the file
 * into the public Downloads folder. The test empties Downloads first and runs the service by hand.
 * It then polls until a non-empty file appears and the activity is finishing, and compares the
 * file's start with the server's text.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.accounts.IntentActivity;
import eula.EulaUtils;
import testsupport.TestServers;

/**
 * A web file downloads into Downloads: an http VIEW of it goes to the app's activity for
 * web files, which hands it to FileDownloadService and closes when the download ends.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {

    @Test
    public void webFileLandsInDownloads() throws Exception {
        String url = "http://localhost:" + TestServers.maker().getPort() + "/";
        // Downloads is emptied first, so the first file listed afterwards can only come from this
        // download.
        File downloads = BaseApplication.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (File f : downloads.listFiles()) {
            f.delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        // The EULA is marked accepted and write permission granted before the activity is built.
        EulaUtils.onAccepted();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "text/plain");
        // Resolving through the package manager shows that the declared intent filters route this
        // VIEW intent to IntentActivity, not merely that the class can be built.
        ResolveInfo taker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(IntentActivity.class.getName(), taker.activityInfo.name);
        IntentActivity screen = Robolectric.buildActivity(IntentActivity.class, view.setClassName(app, taker.activityInfo.name)).setup().get();
        // Robolectric records started services without running them, so the service is built here
        // and sent a start command with flags 0 and start id 1.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(FileDownloadService.class, work).create().startCommand(0, 1);

        File got = null;
        // Polls at most 250 times with 20 ms sleeps, about 5 s in all, and idles the main looper
        // on each pass so posted callbacks run. It stops once a file has been found and the screen
        // is finishing.
        for (int i = 0; i < 250 && (got == null || !screen.isFinishing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = downloads.listFiles();
            // Only a non-empty file counts as the download.
            if (files != null && files.length > 0 && files[0].length() > 0) {
                got = files[0];
            }
        }
        assertNotNull("nothing downloaded", got);
        assertTrue("the download screen stays open", screen.isFinishing());
        assertEquals("local server of the app", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8)
                .substring(0, "local server of the app".length()));
    }
}
