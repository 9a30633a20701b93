/*
 * Checks that a VIEW intent for a .psd file in Downloads resolves to the Convert alias, and that
 * launching the browser with it leads to a further VIEW intent. That intent must carry the file as
 * a content uri of the app's provider, keep the MIME type, grant read permission and give back the
 * same bytes. The test writes the file, resolves the intent and aims it at the alias, then drives
 * the main looper until that VIEW start shows up.
 */
package com.fenlerel.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.provider.EntryUriProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import eula.EulaUtils;
import testsupport.Providers;
import testsupport.TestServers;

/**
 * A file of a type that the app converts (here .psd) comes in through the alias
 * com.fenlerel.files.Convert (VIEW, as the sibling file manager's FcOfficeFiles sends it). Without
 * the premium auto-convert feature it is opened as it is: handed on as the app's content uri.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertAliasTest {

    @Test
    public void convertibleFileComesInThroughTheAlias() throws Exception {
        // The returned object is not used; the call is made only for what it sets up before the
        // app starts.
        TestServers.maker();
        // Saved before the browser activity is built below, so it is already in place when that
        // activity starts.
        EulaUtils.saveAcceptance();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File psd = new File(dir, "poster.psd");
        Files.write(psd.toPath(), "8BPS".getBytes());
        Context app = BaseApplication.get();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(psd), "image/vnd.adobe.photoshop");
        // With flags 0 this returns the best match, or null when nothing takes the intent, which
        // the assertion then reports by its message.
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing takes the convertible file", info);
        assertEquals("com.fenlerel.files.Convert", info.activityInfo.name);
        // An explicit component makes the launch go straight to the alias instead of being
        // resolved again.
        view.setComponent(new ComponentName(app, info.activityInfo.name));

        SoldaTraBrowser browser = Robolectric.buildActivity(SoldaTraBrowser.class, view).setup().get();
        Intent opened = null;
        // Polls for at most 200 rounds of a 20 ms sleep plus a main-looper idle, about 4 seconds
        // in all. Each round drains every started activity and keeps a VIEW one, so other starts
        // are skipped.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(browser).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    opened = started;
                }
            }
        }
        assertNotNull("the file was not opened", opened);
        assertEquals(EntryUriProvider.AUTHORITY, opened.getData().getAuthority());
        assertEquals("image/vnd.adobe.photoshop", opened.getType());
        // A bitmask test, so any other flags set on the intent do not matter.
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the content back through the provider and compares it with the text written into
        // the file above.
        assertEquals("8BPS", Providers.read(opened.getData()));
    }
}
