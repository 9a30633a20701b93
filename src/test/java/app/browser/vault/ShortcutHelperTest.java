/*
 * Pins a home-screen shortcut to a subfolder through the entry menu, then launches a new browser
 * from the shortcut's intent and expects it to show that subfolder. setUp makes the shadow
 * shortcut manager accept pin requests, builds a folder holding docs/a.txt and opens it. The test
 * then reads the single pinned shortcut.
 */
package app.browser.vault;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;

/** A home-screen shortcut to a local folder (entry menu "Create shortcut") and its launch. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {
    LocalFolderBrowser b;
    File dir;
    ShortcutManager shortcuts;

    @Before
    public void setUp() throws Exception {
        shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // the launcher takes pinned shortcuts
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("pin");
        File docs = new File(dir, "docs");
        docs.mkdir();
        Files.write(new File(docs, "a.txt").toPath(), "a".getBytes());
        b.open(dir);
    }

    @Test
    public void pinAFolderAndOpenIt() {
        b.entryMenu(R.id.create_shortcut, "docs");
        // The pin is polled for rather than read at once, so the test does not depend on when the
        // entry menu action completes.
        b.until(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent launch = pinned.get(0).getIntent();
        // A separate browser activity is built from the pinned intent alone. The wait requires
        // both a BrivaRia fragment and a current URI equal to the docs folder's file URI.
        SoldaTraBrowser home = Robolectric.buildActivity(SoldaTraBrowser.class, launch).setup().get();
        b.until(() -> home.getCurrentFragment() instanceof BrivaRia
                && Uri.fromFile(new File(dir, "docs")).equals(((BrivaRia) home.getCurrentFragment()).getCurrentUri()));
    }
}
