/*
 * Searches the drive through the search screen that opens from the toolbar's Find item. setUp
 * starts the local browser and puts a Work folder with three files in the signed-in user's drive.
 * One test types a query and waits for its match to be listed. The other types "trip", which
 * matches a picture and a text file, then clicks the pictures chip and waits until only the
 * picture is left. find walks the view tree depth first and returns the first TextView showing the
 * given text.
 */
package com.fenlerel.search;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;
import testsupport.TestServers;

/** Search the drive (toolbar "Find" in My files) on the replacement server, and its type chips. */
@RunWith(RobolectricTestRunner.class)
public class MDDeepSearchFragmentTest {
    LocalFolderBrowser b;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start(java.util.Collections.emptyMap());
        File drive = TestServers.maker().driveFolder(LocalFolderBrowser.signedIn);
        new File(drive, "Work").mkdirs();
        Files.write(new File(drive, "Work/report.txt").toPath(), "r".getBytes());
        // Both trip- files match "trip", one a .jpg and one a .txt, so the pictures chip has a
        // file to remove and a file to keep.
        Files.write(new File(drive, "Work/trip-photo.jpg").toPath(), new byte[10]);
        Files.write(new File(drive, "Work/trip-notes.txt").toPath(), "n".getBytes());
    }

    @Test
    public void findAFileInTheDrive() {
        openSearch();
        b.activity.getSearchEditText().setText("report");
        b.until(() -> b.entry("report.txt") != null);
    }

    @Test
    public void thePicturesChipKeepsOnlyPictures() {
        openSearch();
        b.activity.getSearchEditText().setText("trip");
        b.until(() -> b.entry("trip-photo.jpg") != null && b.entry("trip-notes.txt") != null);
        View root = b.activity.getWindow().getDecorView();
        // The whole window is measured and laid out at 1080 by 1920, so the chip views have sizes
        // before they are searched and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View chip = find(b.folder().getView(), b.activity.getString(R.string.analyzer_catname_pictures));
        assertNotNull(chip);
        // The matching TextView may be a label inside the chip, so the loop climbs to its first
        // clickable ancestor; it stops at the top of the tree if none is clickable.
        while (!chip.isClickable() && chip.getParent() instanceof View) {
            chip = (View) chip.getParent();
        }
        chip.performClick();
        b.until(() -> b.entry("trip-notes.txt") == null && b.entry("trip-photo.jpg") != null);
    }

    /** The toolbar's "Find": the search screen, once it has shown its first (empty) listing. */
    void openSearch() {
        b.activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_find));
        // Waiting until the view mode has left Loading means the typed text reaches a screen that
        // has finished its first listing.
        b.until(() -> b.folder() instanceof MDDeepSearchFragment && b.folder().viewMode != DirViewMode.Loading);
    }

    static View find(View v, String text) {
        // contentEquals compares against any CharSequence, including styled text, without turning
        // it into a String first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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
        // Returns null when no TextView in the tree shows the text; the caller asserts that it
        // found one.
        return null;
    }
}
