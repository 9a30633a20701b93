package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;

import filesource.FileEntry;

/**
 * What the browser shows: the folder fragment on screen, the files and folders of its list, and a
 * tap on one of its rows.
 */
public final class Browse {
    private Browse() {
    }

    public static BrivaRia folder(FileBrowserActivity browser) {
        Fragment f = browser.getCurrentFragment();
        assertTrue("no folder on screen: " + f, f instanceof BrivaRia);
        return (BrivaRia) f;
    }

    /** The names of the rows that are files or folders (not headers, cards or placeholders). */
    public static List<String> names(BrivaRia folder) {
        List<String> names = new ArrayList<>();
        if (folder.adapter != null) {
            for (FileEntry e : folder.adapter.entries) {
                if (e.getUri() != null && e.getId() != null) {
                    names.add(e.getName());
                }
            }
        }
        return names;
    }

    /** Waits until the folder on screen lists exactly these names (in any order). */
    public static BrivaRia awaitNames(FileBrowserActivity browser, String... expected) {
        List<String> want = new ArrayList<>(List.of(expected));
        want.sort(null);
        List<String>[] got = new List[1];
        try {
            AppLogin.await("the list " + want, () -> {
                Fragment f = browser.getCurrentFragment();
                got[0] = f instanceof BrivaRia ? names((BrivaRia) f) : null;
                if (got[0] != null) {
                    got[0].sort(null);
                }
                return want.equals(got[0]);
            });
        } catch (AssertionError e) {
            Fragment f = browser.getCurrentFragment();
            throw new AssertionError(e.getMessage() + ", shown: " + got[0] + " in " + f
                    + (f instanceof BrivaRia && ((BrivaRia) f).adapter != null ? " rows " + ((BrivaRia) f).adapter.entries : ""));
        }
        return folder(browser);
    }

    public static FileEntry entry(BrivaRia folder, String name) {
        for (FileEntry e : folder.adapter.entries) {
            if (name.equals(e.getName())) {
                return e;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(folder));
    }

    /** A tap on the row of this name, as the user does it. */
    public static void tap(BrivaRia folder, String name) {
        rowView(folder, name).performClick();
        AppLogin.idle();
    }

    public static View rowView(BrivaRia folder, String name) {
        FileEntry e = entry(folder, name);
        RecyclerView list = folder.getView().findViewById(com.fenlerel.soldatra.R.id.files);
        assertNotNull("no list view", list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(folder.adapter.entries.indexOf(e));
        assertNotNull("no row view for " + name, vh);
        return vh.itemView;
    }

    /** A tap on the drawer's row that opens this uri (the drawer is built first, as on opening it). */
    public static void tapDrawerRow(FileBrowserActivity browser, android.net.Uri uri) {
        browser.drawerCallback.updateDrawer();
        app.browser.vault.EntryAdapter adapter = browser.drawerCallback.drawerHelper.adapter;
        int pos = -1;
        for (int i = 0; i < adapter.entries.size(); i++) {
            if (uri.equals(adapter.entries.get(i).getUri())) {
                pos = i;
            }
        }
        assertTrue("no drawer row for " + uri, pos >= 0);
        RecyclerView list = browser.findViewById(com.fenlerel.soldatra.R.id.navigation_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("no drawer row view for " + uri, vh);
        vh.itemView.performClick();
        AppLogin.idle();
    }
}
