package app.filebrowser.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.files.MDImageViewActivity;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eula.EulaUtils;
import filesource.FileEntry;
import pelvivik.ZipUris;
import testsupport.Providers;
import testsupport.TestServers;
import testsupport.TestZips;
import zip.browse.ZipListLoader;

/**
 * C1: a file tapped in the browser (FileBrowserActivity.openEntry, what a folder list calls) opens
 * by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {
    private SoldaTraBrowser browser;
    private File dir;

    @Before
    public void setUp() {
        TestServers.maker();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EulaUtils.getPrefs().edit().putBoolean(EulaUtils.KEY_CONFIRMED, true).commit();
        browser = Robolectric.buildActivity(SoldaTraBrowser.class,
                new Intent(RuntimeEnvironment.getApplication(), SoldaTraBrowser.class)).setup().get();
        dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // what the start itself opened (first-run screens) is not the files' business
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(browser).clearNextStartedActivities();
        FileOpener.lastOpenTime = -9000;
    }

    @Test
    public void documentOpensInTheOfficeApp() throws Exception {
        ComponentName office = new ComponentName("com.fenlerel.office", "com.fenlerel.office.Viewer");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(office);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(office, filter);

        Intent started = tap(file("report.pdf", "%PDF-1.4"));
        assertEquals("com.fenlerel.office", started.getPackage());
        assertEquals("application/pdf", started.getType());
        assertEquals("content", started.getData().getScheme());
        // what the office app reads
        assertEquals("%PDF-1.4", Providers.read(started.getData()));
    }

    @Test
    public void documentWithoutTheOfficeAppOffersItsInstall() throws Exception {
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
        FileEntry song = ZipListLoader.listZipEntries(ZipUris.buildZipUri(Uri.fromFile(zip).toString(), null, null, null)).get(0);
        // what ZipBrivaRia hands the browser for an entry without a password
        browser.openEntry(((ZipFileEntry) song).getUriWithPassword(null), song, new Bundle());
        Intent started = next();
        assertEquals("http", started.getData().getScheme());
        assertEquals("127.0.0.1", started.getData().getHost());
        HttpURLConnection http = (HttpURLConnection) new URL(started.getData().toString()).openConnection();
        try (InputStream in = http.getInputStream()) {
            assertEquals("not really an mp3", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void secondTapWithin400msOpensNothing() throws Exception {
        File photo = file("photo.jpg", "jpeg");
        tap(photo);
        browser.openEntry(null, new FileListEntry(photo), null);
        idle();
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    private File file(String name, String content) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private Intent tap(File f) throws Exception {
        browser.openEntry(null, new FileListEntry(f), null);
        return next();
    }

    private Intent next() throws Exception {
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            idle();
            started = shadowOf(browser).getNextStartedActivity();
        }
        assertTrue("nothing started", started != null);
        return started;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
