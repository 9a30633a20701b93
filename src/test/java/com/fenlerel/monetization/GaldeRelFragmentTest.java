/*
 * Tests the "our apps" list shown when the app is left, and the icon loader that list uses. The
 * first test puts one app into the test server's remote config and a PNG into its pictures folder,
 * then signs in. It presses back twice and finds the GaldeRelExitActivity intent among those
 * started, builds that activity, and waits for its GaldeRelFragment rows to show the app's title.
 * The second test asks for an icon URL before its file exists and again after writing it, checking
 * that the failed first fetch does not keep the second from loading.
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.files.SoldaTraBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cache.ImageCache;
import photo.cache.ContactPhotoLoader;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * "Our apps": with the remote flag on, leaving the browser with back opens the list of the
 * maker's other apps, read from the remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class GaldeRelFragmentTest {

    /**
     * Depth-first search of the view tree that returns true on the first TextView whose text
     * equals the given string exactly; other views that are not groups count as false.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void leavingTheAppShowsOurApps() throws Exception {
        TestServers.maker().setConfigValue("display_our_apps_on_app_exit", "true");
        // The per-app keys below carry index 0, matching the count of 1 set here.
        TestServers.maker().setConfigValue("galdeRelMaxN", "1");
        TestServers.maker().setConfigValue("galdeRel0title", "Notes Pro");
        TestServers.maker().setConfigValue("galdeRel0description", "Notes on every device");
        TestServers.maker().setConfigValue("galdeRel0marketURL", "market://details?id=com.example.notes");
        TestServers.maker().setConfigValue("galdeRel0packageName", "com.example.notes");
        // A blank 48×48 PNG in the server's pictures folder is reached at the /pic/ URL set as
        // imageSrc below.
        File pictures = new File(TestServers.maker().getDataDir(), "pictures");
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "notes.png"))) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestServers.maker().setConfigValue("galdeRel0imageSrc", "http://localhost:" + TestServers.maker().getPort() + "/pic/notes.png");
        SoldaTraBrowser browser = AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Leaver");
        AppLogin.await("the drive", () -> browser.getCurrentFragment() != null);

        // Clearing first means the scan below only sees activities started by the back presses.
        shadowOf(browser).clearNextStartedActivities();
        browser.onBackPressed();
        browser.onBackPressed();
        AppLogin.idle();
        Intent exit = null;
        // Drains every started intent and keeps the last one aimed at GaldeRelExitActivity.
        for (Intent i; (i = shadowOf(browser).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && GaldeRelExitActivity.class.getName().equals(i.getComponent().getClassName())) {
                exit = i;
            }
        }
        assertNotNull("no our-apps screen on exit", exit);

        // setup() takes the activity through create, start and resume, so the fragment tagged "Our
        // Apps" is attached.
        GaldeRelExitActivity screen = Robolectric.buildActivity(GaldeRelExitActivity.class, exit).setup().get();
        GaldeRelFragment list = (GaldeRelFragment) screen.getSupportFragmentManager().findFragmentByTag("Our Apps");
        assertNotNull(list);
        // the icons of the apps are waited for at most 2 s (the list then shows without them)
        AppLogin.await("the list of our apps", () -> {
            // Each poll moves the main looper's clock on by 500 ms, so delayed posts such as the
            // icon wait can run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return list.recyclerView != null && list.recyclerView.getAdapter() != null
                    && list.recyclerView.getAdapter().getItemCount() > 0;
        });
        RecyclerView rows = list.recyclerView;
        // A RecyclerView makes no row views until it is measured and laid out, and without rows
        // shows() would find nothing.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2000);
        assertTrue("the app is not listed", shows(rows, "Notes Pro"));
    }

    /** An app's icon that could not be fetched once is fetched on a later request. */
    @Test
    public void iconMissingOnceLoadsLater() throws Exception {
        AppLogin.startBrowser();
        String url = "http://localhost:" + TestServers.maker().getPort() + "/pic/later.png";
        // Single-element arrays let the anonymous callbacks write results that the waits can read.
        boolean[] failed = new boolean[1];
        Bitmap[] icon = new Bitmap[1];
        ContactPhotoLoader.getInstance().loadPhotoByUri(url, new ContactPhotoLoader.PhotoCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                // Either callback ends the wait, so the test only waits for the first attempt to
                // finish, whatever its outcome.
                failed[0] = true;
            }

            @Override
            public void onError(Exception e) {
                failed[0] = true;
            }
        }, ImageCache.ImageSize.NONE);
        AppLogin.await("the missing icon", () -> failed[0]);

        File pictures = new File(TestServers.maker().getDataDir(), "pictures");
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "later.png"))) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Same URL as before; a result only comes if the earlier failure did not stop the fetch
        // from being tried again.
        ContactPhotoLoader.getInstance().loadPhotoByUri(url, new ContactPhotoLoader.PhotoCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                icon[0] = bitmap;
            }
        }, ImageCache.ImageSize.NONE);
        AppLogin.await("the icon", () -> icon[0] != null);
    }
}
