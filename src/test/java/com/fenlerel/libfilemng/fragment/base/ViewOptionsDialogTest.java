/*
 * View options of a local folder are driven through the popup that the toolbar's Sort opens.
 * pick() lays out the popup's content and clicks the row carrying a label; names() reads the file
 * names from the folder adapter in display order. The file sizes make the order by name and the
 * order by size differ. The first test also leaves the folder and reopens it to check that the
 * size order and grid mode are kept.
 */
package com.fenlerel.libfilemng.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import testsupport.LocalFolderBrowser;

/**
 * The view options of a folder (toolbar "Sort"): sort by size, grid view, "show only" pictures;
 * the folder keeps its choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOptionsDialogTest {
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("view");
        // Sizes 3000, 10 and 500 bytes: by name the order is a, b, c; by size, largest first, it
        // becomes a-big (3000), c-mid (500), b-small (10).
        Files.write(new File(dir, "a-big.txt").toPath(), new byte[3000]);
        Files.write(new File(dir, "b-small.txt").toPath(), new byte[10]);
        Files.write(new File(dir, "c-mid.png").toPath(), new byte[500]);
        b.open(dir);
    }

    @Test
    public void sortBySizeInAGridAndTheFolderKeepsIt() {
        // The default order before any option is picked is by name.
        assertEquals("[a-big.txt, b-small.txt, c-mid.png]", names().toString());
        b.toolbar(R.id.menu_sort);
        // size, largest first
        pick(R.string.sortBy_size);
        b.until(() -> names().toString().equals("[a-big.txt, c-mid.png, b-small.txt]"));
        pick(R.string.grid);
        b.until(() -> b.folder().viewMode == DirViewMode.Grid);
        // The popup is closed and the looper pumped before leaving, so the reopened folder starts
        // without it.
        b.folder().viewOptionsDialog.popupWindow.dismiss();
        b.pump();

        // Going to the parent and back builds the folder again; the next assertions show the grid
        // mode and size order survive that.
        b.open(dir.getParentFile());
        b.open(dir);
        assertEquals(DirViewMode.Grid, b.folder().viewMode);
        assertEquals("[a-big.txt, c-mid.png, b-small.txt]", names().toString());
    }

    @Test
    public void showOnlyPictures() {
        b.toolbar(R.id.menu_sort);
        pick(R.string.analyzer_catname_pictures);
        b.until(() -> names().toString().equals("[c-mid.png]"));
    }

    /** The names of the listed files, in the shown order. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileEntry e : b.folder().adapter.entries) {
            // Only names with a dot count, which drops the entries without one; null names are
            // skipped before contains is called.
            if (e.getName() != null && e.getName().contains(".")) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /** Clicks the option of the open view options popup. */
    void pick(int labelRes) {
        // The popup's content is measured at exactly 1080 wide and at most 1920 tall, then laid
        // out at the measured height, so its views have sizes before they are searched and
        // clicked.
        View content = b.folder().viewOptionsDialog.popupWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        // A label missing from the popup fails the assertNotNull, with the label text as the
        // message.
        View v = find(content, b.activity.getString(labelRes));
        assertNotNull(b.activity.getString(labelRes), v);
        // The label's text view may not be clickable itself, so the click goes to the nearest
        // clickable ancestor; if none is found, the climb stops at the top view.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        b.pump();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text matches
     * exactly; contentEquals compares the characters of the view's CharSequence, spans included.
     */
    static View find(View v, String text) {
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
        return null;
    }
}
