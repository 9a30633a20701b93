package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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

import testsupport.LocalFolderBrowser;

/**
 * C2: "Open with" from a file's menu lists the apps that view it, then the "open as" types; an
 * app opens the file, a type opens it as that type.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWithActivityTest {
    private LocalFolderBrowser b;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(b.activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        filter.addDataType("*/*");
        shadowOf(b.activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        File dir = LocalFolderBrowser.newFolder("openwith");
        Files.write(new File(dir, "notes.md").toPath(), "# notes".getBytes());
        b.open(dir);
    }

    @Test
    public void opensWithTheChosenApp() throws Exception {
        OpenWithActivity sheet = openWith();
        RecyclerView list = sheet.findViewById(R.id.list);
        View app = row(list, "ViewActivity");
        System.out.println("rows " + list.getAdapter().getItemCount());
        app.performClick();
        Intent view = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.example.viewer", view.getComponent().getPackageName());
        assertTrue(view.getData().getPath().endsWith("notes.md"));
        assertTrue(sheet.isFinishing());
    }

    private OpenWithActivity openWith() {
        assertTrue(b.entryMenu(R.id.open_with2, "notes.md"));
        b.until(() -> b.started.stream().anyMatch(i -> i.getComponent() != null
                && OpenWithActivity.class.getName().equals(i.getComponent().getClassName())));
        Intent open = b.started.stream().filter(i -> i.getComponent() != null
                && OpenWithActivity.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        OpenWithActivity sheet = Robolectric.buildActivity(OpenWithActivity.class, open).setup().get();
        RecyclerView list = sheet.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return sheet;
    }

    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            assertNotNull("no row " + i, vh);
            TextView text = vh.itemView.findViewById(R.id.list_item_label);
            System.out.println(i + " " + (text == null ? null : text.getText()));
            if (text != null && label.contentEquals(text.getText())) {
                return vh.itemView;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
