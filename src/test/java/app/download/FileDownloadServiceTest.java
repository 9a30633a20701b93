package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.TestServers;

/**
 * A web file downloads into Downloads (job O2). The activity that hands web VIEW intents to the
 * service, app.accounts.BaseIntentActivity, is abstract with no subclass in the app, so the
 * service is started with the intent that its handleIntent builds.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {

    @Test
    public void webFileLandsInDownloads() throws Exception {
        String url = "http://localhost:" + TestServers.maker().getPort() + "/";
        File downloads = BaseApplication.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (File f : downloads.listFiles()) {
            f.delete();
        }
        Intent work = new Intent(BaseApplication.get(), FileDownloadService.class)
                .putExtra("actionMode", 1).putExtra("fileUrl", url).putExtra("fileMimeType", "text/plain");
        Robolectric.buildService(FileDownloadService.class, work).create().startCommand(0, 1);

        File got = null;
        for (int i = 0; i < 250 && got == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = downloads.listFiles();
            if (files != null && files.length > 0 && files[0].length() > 0) {
                got = files[0];
            }
        }
        assertNotNull("nothing downloaded", got);
        Thread.sleep(200);
        assertEquals("local server of the app", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8)
                .substring(0, "local server of the app".length()));
    }
}
