/*
 * The folder name dialog is checked for a local folder holding a.txt and the folder sub. Rename,
 * New folder and New text file each open an AlertDialog with a new_name field, which nameDialog
 * waits for. type() sets the text and pumps the looper. Each action is judged by its effect on
 * disk, and each refused name by the positive button being disabled.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;

/**
 * The name dialog of a local folder: rename, new folder, new text file, and the names it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class NameDialogFragmentTest {
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("names");
        // The sub folder and a.txt provide names that are already taken, for the refusal tests.
        Files.write(new File(dir, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(dir, "sub").mkdir());
        b.open(dir);
    }

    @Test
    public void renameAFile() {
        b.entryMenu(R.id.rename, "a.txt");
        AlertDialog d = nameDialog();
        type(d, "b.txt");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename happens after the click returns, hence the wait; the old name must then be
        // gone.
        b.until(() -> new File(dir, "b.txt").exists());
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void newFolder() {
        b.toolbar(R.id.menu_new_folder);
        AlertDialog d = nameDialog();
        // New folder prefills the field with "New folder".
        assertEquals("New folder", ((EditText) d.findViewById(R.id.new_name)).getText().toString());
        type(d, "Photos");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.until(() -> new File(dir, "Photos").isDirectory());
    }

    @Test
    public void newTextFile() {
        b.toolbar(R.id.menu_create_new_file);
        AlertDialog d = nameDialog();
        type(d, "notes.txt");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.until(() -> new File(dir, "notes.txt").isFile());
    }

    @Test
    public void namesThatCannotBeSubmitted() {
        b.toolbar(R.id.menu_new_folder);
        AlertDialog d = nameDialog();
        Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
        // "sub" already exists as a folder in this directory, so the name is refused.
        type(d, "sub");
        assertFalse("a taken name", ok.isEnabled());
        type(d, "a/b");
        assertFalse("a slash", ok.isEnabled());
        type(d, "   ");
        assertFalse("blank", ok.isEnabled());
        // A valid name re-enables the button, which shows the earlier checks are not just a button
        // that stays disabled.
        type(d, "fresh");
        assertTrue(ok.isEnabled());
    }

    @Test
    public void renamingToTheSameNameCannotBeSubmitted() {
        b.entryMenu(R.id.rename, "a.txt");
        AlertDialog d = nameDialog();
        // The unchanged current name counts as not submittable.
        type(d, "a.txt");
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void aNameIsCutAtTheByteLimit() {
        b.toolbar(R.id.menu_new_folder);
        AlertDialog d = nameDialog();
        String name = "a".repeat(254);
        type(d, name + "\u00e9"); // 254 bytes and a 2-byte letter: 1 over the 255 of a name
        // The whole two-byte letter is dropped, not half of it, leaving just the 254 a's.
        assertEquals(name, ((EditText) d.findViewById(R.id.new_name)).getText().toString());
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog that contains the new_name field,
     * then returns it.
     */
    AlertDialog nameDialog() {
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_name) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void type(AlertDialog d, String text) {
        EditText e = d.findViewById(R.id.new_name);
        e.setText(text);
        // The pump lets work posted by the text change run before callers check the button.
        b.pump();
    }
}
