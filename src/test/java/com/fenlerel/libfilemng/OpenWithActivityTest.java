/*
 * Exercises OpenWithActivity, the sheet opened from a file's menu that lists viewer apps and then
 * open-as types, against a folder browser from LocalFolderBrowser. setUp registers one exported
 * viewer that accepts file and content uris of any type and creates a folder holding notes.md.
 * openWith taps the menu item, picks the sheet's launch intent out of the browser's started
 * intents, builds the sheet from it and lays out its list so rows get view holders; row then finds
 * a row by label. Choosing an app starts that app from the sheet, while choosing a type returns a
 * result that the browser turns into a VIEW with that type.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accounts.CloudUris;
import testsupport.LocalFolderBrowser;
import testsupport.Providers;
import testsupport.TestServers;

/**
 * "Open with" from a file's menu lists the apps that view it, then the "open as" types; an
 * app opens the file, a type opens it as that type.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWithActivityTest {
    /**
     * Browser harness shared by the helpers: its activity, the open folder and the intents it has
     * started.
     */
    private LocalFolderBrowser b;
    /** the intent that started the sheet (for its result) */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        // an installed viewer app that views any file
        ActivityInfo viewer = new ActivityInfo();
        viewer.packageName = "org.example.viewer";
        viewer.name = "org.example.viewer.ViewActivity";
        viewer.nonLocalizedLabel = "Viewer";
        // Exported so that a start from outside the viewer's package is allowed.
        viewer.exported = true;
        viewer.applicationInfo = new ApplicationInfo();
        viewer.applicationInfo.packageName = viewer.packageName;
        shadowOf(b.activity.getPackageManager()).addOrUpdateActivity(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        filter.addDataType("*/*");
        shadowOf(b.activity.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(viewer.packageName, viewer.name), filter);
        File dir = LocalFolderBrowser.newFolder("openwith");
        Files.write(new File(dir, "notes.md").toPath(), "# notes".getBytes());
        b.open(dir);
    }

    @Test
    public void opensWithTheChosenApp() throws Exception {
        OpenWithActivity sheet = openWith();
        RecyclerView list = sheet.findViewById(R.id.list);
        View app = row(list, "Viewer");
        // Clicking an app row starts the viewer from the sheet itself and then closes the sheet.
        app.performClick();
        Intent view = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.example.viewer", view.getComponent().getPackageName());
        assertTrue(view.getData().getPath().endsWith("notes.md"));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void opensAsTheChosenType() throws Exception {
        OpenWithActivity sheet = openWith();
        // Picking an open-as type starts nothing; the sheet finishes with RESULT_OK and the chosen
        // MIME in EXTRA_MIME.
        row(sheet.findViewById(R.id.list), sheet.getString(R.string.image_file)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        Intent chosen = shadowOf(sheet).getResultIntent();
        assertEquals("image/jpeg", chosen.getStringExtra("EXTRA_MIME"));

        // the browser gets the sheet's answer and opens the file as an image
        b.started.clear();
        // started is cleared just before, so its first entry is the intent the browser builds from
        // this result; request, saved by openWith, pairs the result with the launch.
        shadowOf(b.activity).receiveResult(request, Activity.RESULT_OK, chosen);
        b.until(() -> !b.started.isEmpty());
        Intent view = b.started.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertTrue(view.getData().getPath().endsWith("notes.md"));
    }

    @Test
    public void aDriveFileIsOfferedAsALocalCopy() throws Exception {
        // A nanoTime suffix gives each run a fresh file name inside the shared drive folder.
        String name = "memo" + System.nanoTime() + ".txt";
        File drive = TestServers.maker().driveFolder(LocalFolderBrowser.signedIn);
        Files.write(new File(drive, name).toPath(), "from the drive".getBytes());
        b.open(CloudUris.getRootUri());
        b.until(() -> b.entry(name) != null);
        OpenWithActivity sheet = openWith(name);
        // the viewer takes file: and content: only; a file: uri leaving the app throws, as on the platform
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        // The finally block turns the check off even when the click throws, so later tests are not
        // run with it on.
        try {
            row(sheet.findViewById(R.id.list), "Viewer").performClick();
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
        Intent view = shadowOf(sheet).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        // Reading the uri back through its provider proves it serves the drive file's bytes, not
        // only that the scheme is right.
        assertEquals("from the drive", Providers.read(view.getData()));
    }

    private OpenWithActivity openWith() {
        return openWith("notes.md");
    }

    /**
     * Waits until the browser has started an intent aimed at OpenWithActivity, keeps that intent
     * as request for the result test, and builds the sheet from it.
     */
    private OpenWithActivity openWith(String name) {
        b.entryMenu(R.id.open_with2, name);
        // getComponent() is checked for null first, since an implicit intent carries no component.
        b.until(() -> b.started.stream().anyMatch(i -> i.getComponent() != null
                && OpenWithActivity.class.getName().equals(i.getComponent().getClassName())));
        request = b.started.stream().filter(i -> i.getComponent() != null
                && OpenWithActivity.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        OpenWithActivity sheet = Robolectric.buildActivity(OpenWithActivity.class, request).setup().get();
        RecyclerView list = sheet.findViewById(R.id.list);
        // A fixed 720 by 4000 layout gives the RecyclerView room to bind its rows; without a
        // layout findViewHolderForAdapterPosition returns null and row fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return sheet;
    }

    /**
     * Walks adapter positions in order and returns the first row whose label text equals label; it
     * fails at any position with no bound view holder and throws if no row matches.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            assertNotNull("no row " + i, vh);
            TextView text = vh.itemView.findViewById(R.id.list_item_label);
            if (text != null && label.contentEquals(text.getText())) {
                return vh.itemView;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
