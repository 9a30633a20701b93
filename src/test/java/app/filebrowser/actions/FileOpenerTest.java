/*
 * Checks how a tapped file is dispatched by its type. A PDF goes to an installed office app, a
 * spreadsheet with no such app goes to an install offer, and an image goes to the app's viewer. An
 * APK gets a VIEW intent with the package-archive type, and media inside a ZIP is served as an
 * http URL on 127.0.0.1. The helpers file, tap and next write the file, open its folder, tap its
 * row and take the first intent from b.started. The last test checks that a quick second tap
 * starts nothing.
 */
package app.filebrowser.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerel.files.MDImageViewActivity;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.office.ui.BottomOfferOtherActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Browse;
import testsupport.LocalFolderBrowser;
import testsupport.Providers;
import testsupport.TestZips;

import static org.robolectric.Shadows.shadowOf;

/**
 * A file tapped in a folder of the browser opens by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {
    private LocalFolderBrowser b;
    private File dir;

    @Before
    public void setUp() {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("open");
        // The static last-open time is reset before each test, so the first tap is not taken for a
        // quick repeat of a tap from an earlier test.
        FileOpener.lastOpenTime = -9000;
    }

    @Test
    public void documentOpensInTheOfficeApp() throws Exception {
        ComponentName office = new ComponentName("com.fenlerel.office", "com.fenlerel.office.Viewer");
        shadowOf(b.activity.getPackageManager()).addActivityIfNotPresent(office);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(b.activity.getPackageManager()).addIntentFilterForActivity(office, filter);

        Intent started = tap(file("report.pdf", "%PDF-1.4"));
        assertEquals("com.fenlerel.office", started.getPackage());
        assertEquals("application/pdf", started.getType());
        // what the office app reads
        assertEquals("%PDF-1.4", Providers.read(started.getData()));
    }

    @Test
    public void documentWithoutTheOfficeAppOffersItsInstall() throws Exception {
        // No office activity is registered in this test, so the xlsx gets the install offer, which
        // carries the VIEW intent in its chooser extra.
        Intent started = tap(file("sheet.xlsx", "PK"));
        assertEquals(BottomOfferOtherActivity.class.getName(), started.getComponent().getClassName());
        Intent view = started.getParcelableExtra("com.fenlerel.chooserIntent");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    @Test
    public void imageOpensInTheAppsViewer() throws Exception {
        Intent started = tap(file("photo.jpg", "jpeg"));
        assertEquals(MDImageViewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void apkGoesToTheInstaller() throws Exception {
        Intent started = tap(file("tool.apk", "PK"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void mediaInAnArchiveStreamsFromTheLocalServer() throws Exception {
        File zip = new File(dir, "music.zip");
        new TestZips(zip, null).add("song.mp3", "not really an mp3").close();
        // Opening the zip must give a ZipBrivaRia, whose row for song.mp3 is then tapped like a
        // file row.
        BrivaRia archive = b.open(zip);
        assertTrue(archive instanceof ZipBrivaRia);
        Browse.tap(archive, "song.mp3");
        Intent started = next();
        assertEquals("http", started.getData().getScheme());
        assertEquals("127.0.0.1", started.getData().getHost());
        // A real HTTP request checks that the local server streams the entry's exact bytes.
        HttpURLConnection http = (HttpURLConnection) new URL(started.getData().toString()).openConnection();
        try (InputStream in = http.getInputStream()) {
            assertEquals("not really an mp3", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void secondTapWithin400msOpensNothing() throws Exception {
        File photo = file("photo.jpg", "jpeg");
        // next removes the first tap's intent, so any intent from the second tap would leave
        // b.started non-empty.
        tap(photo);
        // Tapped again at once on the same row, without reopening the folder.
        Browse.tap(b.folder(), photo.getName());
        b.pump();
        assertTrue(b.started.isEmpty());
    }

    private File file(String name, String content) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Opens the file's folder and taps the file's row. */
    private Intent tap(File f) throws Exception {
        b.open(dir);
        Browse.tap(b.folder(), f.getName());
        return next();
    }

    private Intent next() {
        // Waits until at least one intent is recorded and removes the oldest, so successive calls
        // return starts in order.
        b.until(() -> !b.started.isEmpty());
        return b.started.remove(0);
    }
}
