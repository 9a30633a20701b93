/*
 * Shares local files through the share sheet. setUp registers a mail activity that accepts
 * ACTION_SEND and ACTION_SEND_MULTIPLE for any type. It then opens a new folder holding a.txt
 * ("hello") and b.txt ("world"). The tests open Share from the entry menu, click through the sheet
 * by visible text and wait for the started intent. They check its action and target, then read
 * each EXTRA_STREAM uri through the content resolver to prove the receiving app gets the files'
 * content. The RealPipe shadow applies to every test in the class.
 */
package com.fenlerel.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;
import testsupport.RealPipe;

/** Share a local file: "Send a copy" to an app (entry menu "Share"), and several files at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealPipe.class)
public class ShareOptionsBottomPickerDialogFragmentTest {
    /**
     * The sheet shows this app under its class name, which is the text the tests click.
     */
    static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        // an app on the device that takes files
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(MAIL);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(MAIL, filter);
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("share");
        Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.txt").toPath(), "world".getBytes(StandardCharsets.UTF_8));
        b.open(dir);
    }

    @Test
    public void sendACopyToAnApp() throws Exception {
        b.entryMenu(R.id.share, "a.txt");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Both clicks search the same dialog: the first picks the option, and the app list the
        // second click needs then shows in that sheet.
        click(sheet, "Send a copy");
        click(sheet, MAIL.getClassName());
        b.until(() -> !b.started.isEmpty());
        // started records the intents the activity launched; the first is the one delivered to the
        // mail app.
        Intent sent = b.started.get(0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(MAIL, sent.getComponent());
        assertEquals("hello", read(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void shareSeveralFiles() throws Exception {
        // Toggling both entries makes a selection of two, and Share then leads straight to the app
        // list with no "Send a copy" click.
        b.folder().toggleSelection(b.entry("a.txt"));
        b.folder().toggleSelection(b.entry("b.txt"));
        b.entryMenu(R.id.share, "a.txt");
        click(ShadowDialog.getLatestDialog(), MAIL.getClassName());
        b.until(() -> !b.started.isEmpty());
        Intent sent = b.started.get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // A TreeSet sorts the texts, so the check holds whatever order the uris come in.
        java.util.Set<String> texts = new java.util.TreeSet<>();
        for (Uri u : streams) {
            texts.add(read(u));
        }
        assertEquals("[hello, world]", texts.toString());
    }

    String read(Uri uri) throws Exception {
        // Fails here if the intent carried no stream uri, before the resolver is asked to open it.
        assertNotNull(uri);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Clicks the clickable view that shows the text. */
    void click(Dialog d, String text) {
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull(text + " not shown: " + LocalFolderBrowser.texts(d), v);
        // The text may sit in a label inside the clickable row, so the loop climbs to the first
        // clickable ancestor, stopping at the top of the tree.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // pump lets the sheet react to the click before the next click or wait.
        b.pump();
    }

    static View find(View v, String text) {
        // Only views that are shown can match, so a hidden view with the same text, such as one
        // from an earlier step of the sheet, is skipped.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
