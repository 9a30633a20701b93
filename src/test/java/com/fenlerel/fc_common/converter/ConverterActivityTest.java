package com.fenlerel.fc_common.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;
import testsupport.AppLogin;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * A file's menu "Convert" converts it on the server (the replacement converts
 * text to HTML); the result is offered on the main screen when it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {

    /** A .txt of the device converts to .html beside it. */
    @Test
    public void deviceTextFileConvertsToHtml() throws Exception {
        LocalFolderBrowser b = premium(AppLogin.newUser("fay"));
        File dir = LocalFolderBrowser.newFolder("convert");
        Files.writeString(new File(dir, "note.txt").toPath(), "hello converter");
        b.open(dir);

        convert(b, "note.txt", "html");
        File html = new File(dir, "note.html");
        b.until(() -> html.isFile());
        assertTrue(Files.readString(html.toPath()).contains("hello converter"));
        String offered = b.activity.getString(R.string.file_saved_to_destination, "note.html", dir.getName());
        b.until(() -> LocalFolderBrowser.texts(b.activity.getWindow().getDecorView()).contains(offered));
    }

    /** A drive file converts into its drive folder; the main screen offers the result. */
    @Test
    public void driveFileResultIsOffered() throws Exception {
        ServerUser gus = AppLogin.newUser("gus");
        File drive = TestServers.maker().driveFolder(gus.email);
        Files.writeString(new File(drive, "memo.txt").toPath(), "drive memo");
        LocalFolderBrowser b = premium(gus);
        b.open(CloudUris.getRootUri());
        b.until(() -> b.entry("memo.txt") != null);

        convert(b, "memo.txt", "html");
        b.until(() -> new File(drive, "memo.html").isFile());
        String offered = b.activity.getString(R.string.file_saved_to_destination, "memo.html", b.activity.getString(R.string.my_files));
        b.until(() -> LocalFolderBrowser.texts(b.activity.getWindow().getDecorView()).contains(offered));
    }

    /** The first-use screen keeps the file it was opened for when the screen is turned. */
    @Test
    public void firstUseScreenKeepsTheFileWhenTurned() throws Exception {
        LocalFolderBrowser b = premium(AppLogin.newUser("ida"));
        ConverterOnboardingFragment.preferences.edit().clear().commit();
        File dir = LocalFolderBrowser.newFolder("convert");
        Files.writeString(new File(dir, "turn.txt").toPath(), "turned");
        b.open(dir);
        assertTrue(b.entryMenu(R.id.convert, "turn.txt"));

        b.lifecycle.recreate();
        b.pump();
        ConverterOnboardingFragment intro = LocalFolderBrowser.find(b.lifecycle.get().getSupportFragmentManager().getFragments(), ConverterOnboardingFragment.class);
        intro.getView().findViewById(R.id.ok).performClick();
        b.pump();
        Intent open = b.started.get(b.started.size() - 1);
        assertEquals(ConverterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("turn.txt", open.getStringExtra("converted_file_name"));
    }

    /** The app signed in to the user, who has premium (which the converter needs), with the converter's service. */
    static LocalFolderBrowser premium(ServerUser user) {
        TestServers.maker().grantFeatures(user.email, Map.of("MDP-A", "yes"), 86_400_000L);
        AppLogin.signInWithoutScreen(user);
        LocalFolderBrowser b = LocalFolderBrowser.start();
        b.runs(ConverterService.class);
        b.until(() -> LicenseManager.getInstance().isPremium());
        return b;
    }

    /**
     * The user picks Convert in the file's menu, goes past the first-use screen, picks the format
     * and converts; the converter's screen covers the main screen (which stops) until it closes.
     */
    static void convert(LocalFolderBrowser b, String name, String format) {
        assertTrue(b.entryMenu(R.id.convert, name));
        ConverterOnboardingFragment intro = LocalFolderBrowser.find(b.activity.getSupportFragmentManager().getFragments(), ConverterOnboardingFragment.class);
        if (intro != null) {
            intro.getView().findViewById(R.id.ok).performClick();
            b.pump();
        }
        Intent open = b.started.get(b.started.size() - 1);
        assertEquals(ConverterActivity.class.getName(), open.getComponent().getClassName());
        b.lifecycle.pause();
        ActivityController<ConverterActivity> shown = Robolectric.buildActivity(ConverterActivity.class, open).setup();
        b.lifecycle.stop();
        ConverterActivity c = shown.get();
        b.until(() -> c.formatAdapter.formats.contains(format));
        RecyclerView list = c.findViewById(R.id.format_chooser);
        int pos = c.formatAdapter.formats.indexOf(format);
        b.until(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        c.findViewById(R.id.button_convert).performClick();

        // done, the converter closes and the main screen comes back
        b.until(c::isFinishing);
        shown.pause();
        b.lifecycle.restart().start().resume();
        shown.stop().destroy();
    }
}
