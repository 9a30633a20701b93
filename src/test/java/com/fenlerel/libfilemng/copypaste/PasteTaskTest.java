/*
 * Drives copy, cut and paste through the folder screen of LocalFolderBrowser, on a fresh paste
 * folder where src holds a.txt with "new" and dst starts empty. Tests pick the clipboard action
 * from an entry menu or the toolbar, open the destination and paste, then wait with b.until for
 * the files on disk to change. When a name is taken, answer waits for the conflict AlertDialog,
 * sets its apply-for-all box and clicks positive for overwrite or merge, neutral for keep both, or
 * negative for skip. Other methods cover pasting a folder into itself, the progress screen's back
 * key, and PasteNode reporting a skip deep in a tree.
 */
package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.android.ui.modaltaskservice.PrivoViaProgressActivity;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.soldatra.R;

import testsupport.LocalFolderBrowser;

/**
 * Copy, cut and paste between local folders (the clipboard menus of the folder screen), and what
 * the paste does when a name is taken: overwrite, keep both, skip, merge folders.
 */
@RunWith(RobolectricTestRunner.class)
public class PasteTaskTest {
    LocalFolderBrowser b;
    File src;
    File dst;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        File root = LocalFolderBrowser.newFolder("paste");
        src = new File(root, "src");
        dst = new File(root, "dst");
        // Both folders must be newly created; a failed mkdir stops the test before anything is
        // pasted.
        assertTrue(src.mkdir() && dst.mkdir());
        write(new File(src, "a.txt"), "new");
    }

    @Test
    public void copyThenPasteWritesACopy() throws Exception {
        b.open(src);
        b.entryMenu(R.id.copy, "a.txt");
        b.open(dst);
        b.toolbar(R.id.menu_paste);
        // The paste runs in the background; the wait ends once the destination listing shows
        // a.txt.
        b.until(() -> b.entry("a.txt") != null);
        assertEquals("new", read(new File(dst, "a.txt")));
        assertTrue(new File(src, "a.txt").exists());
    }

    @Test
    public void cutThenPasteMovesTheFileAndEmptiesTheClipboard() throws Exception {
        b.open(src);
        b.entryMenu(R.id.cut, "a.txt");
        b.open(dst);
        b.toolbar(R.id.menu_paste);
        b.until(() -> b.entry("a.txt") != null);
        assertEquals("new", read(new File(dst, "a.txt")));
        assertFalse(new File(src, "a.txt").exists());
        // A cut is used up by its paste, so the clipboard is left empty.
        assertTrue(app.accounts.FileClipboard.isEmpty());
    }

    @Test
    public void backOnAProgressScreenThatCannotHideClosesItBeforeItsServiceConnects() {
        // The screen is built with no running task service behind it, so back is pressed before
        // any service could connect.
        Intent progress = new Intent(RuntimeEnvironment.getApplication(), PrivoViaProgressActivity.class)
                .putExtra("taskId", 1).putExtra("no-hide", true);
        PrivoViaProgressActivity screen = Robolectric.buildActivity(PrivoViaProgressActivity.class, progress).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void takenNameOverwriteReplacesTheFile() throws Exception {
        write(new File(dst, "a.txt"), "old");
        pasteAnswering(DialogInterface.BUTTON_POSITIVE, false);
        b.until(() -> read(new File(dst, "a.txt")).equals("new"));
        // A single remaining name shows overwrite replaced the file instead of adding a copy.
        assertArrayEquals(new String[] {"a.txt"}, dst.list());
    }

    @Test
    public void takenNameKeepBothAddsANumberedCopy() throws Exception {
        write(new File(dst, "a.txt"), "old");
        pasteAnswering(DialogInterface.BUTTON_NEUTRAL, false);
        b.until(() -> dst.list().length == 2);
        assertEquals("old", read(new File(dst, "a.txt")));
        String[] names = dst.list();
        Arrays.sort(names);
        // Sorted, "a (1).txt" comes before "a.txt" because a space sorts before '.', so names[0]
        // is the numbered copy, which must hold the new text.
        assertEquals("a (1).txt", names[0]);
        assertEquals("new", read(new File(dst, names[0])));
    }

    @Test
    public void takenNameSkipLeavesTheTargetAlone() throws Exception {
        write(new File(dst, "a.txt"), "old");
        // A second file gives the paste work after the skipped conflict, so b.txt appearing shows
        // the paste ran past the skip.
        write(new File(src, "b.txt"), "b");
        pasteAnswering(DialogInterface.BUTTON_NEGATIVE, false);
        b.until(() -> new File(dst, "b.txt").exists());
        assertEquals("old", read(new File(dst, "a.txt")));
    }

    @Test
    public void mergeFoldersAppliedToAllOverwritesInside() throws Exception {
        File inSrc = new File(src, "docs");
        File inDst = new File(dst, "docs");
        assertTrue(inSrc.mkdir() && inDst.mkdir());
        write(new File(inSrc, "x.txt"), "new x");
        write(new File(inSrc, "y.txt"), "new y");
        write(new File(inDst, "x.txt"), "old x");
        write(new File(inDst, "y.txt"), "old y");
        write(new File(inDst, "z.txt"), "z");
        new File(src, "a.txt").delete();
        b.open(src);
        b.entryMenu(R.id.copy, "docs");
        b.open(dst);
        b.toolbar(R.id.menu_paste);
        answer(DialogInterface.BUTTON_POSITIVE, false); // merge the folders
        // With apply-for-all ticked on the first file conflict, y.txt is also overwritten without
        // another dialog, while z.txt, only in the target, stays.
        answer(DialogInterface.BUTTON_POSITIVE, true); // overwrite x.txt, and every other file
        b.until(() -> read(new File(inDst, "y.txt")).equals("new y"));
        assertEquals("new x", read(new File(inDst, "x.txt")));
        assertEquals("z", read(new File(inDst, "z.txt")));
    }

    @Test
    public void pastingAFolderIntoItselfIsRefused() throws Exception {
        File inner = new File(src, "inner");
        assertTrue(inner.mkdir());
        b.open(src);
        b.entryMenu(R.id.copy, "inner");
        b.open(inner);
        b.toolbar(R.id.menu_paste);
        Dialog error = waitForDialog();
        assertTrue(LocalFolderBrowser.texts(error), LocalFolderBrowser.texts(error)
                .contains(b.activity.getString(R.string.incest_err)));
        // The refused paste leaves the inner folder empty.
        assertEquals(0, inner.list().length);
    }

    /** A file left out (over the upload limit) two folders down marks the whole tree as not all moved. */
    @Test
    public void aSkipTwoFoldersDownReachesTheRoot() throws Throwable {
        File sub = new File(src, "docs/sub");
        assertTrue(sub.mkdirs());
        write(new File(sub, "big.txt"), "too large");
        // A do-nothing AsyncTask only fills PasteNode's task argument; nothing executes it.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        };
        List<filesource.FileEntry> skipped = new ArrayList<>();
        // Builds the node tree for src/docs directly, so big.txt two levels down must land in
        // skipped and hasSkipped must reach the root node.
        PasteNode root = new PasteNode(null, task, Uri.fromFile(src),
                List.of(new FileListEntry(new File(src, "docs"))), 4, skipped);
        assertEquals(1, skipped.size());
        assertTrue(root.hasSkipped);
    }

    /**
     * Copies a.txt, or a.txt and b.txt by selection and the toolbar when b.txt exists, then pastes
     * into dst and answers the first conflict dialog.
     */
    void pasteAnswering(int button, boolean applyToAll) {
        b.open(src);
        if (new File(src, "b.txt").exists()) {
            b.folder().toggleSelection(b.entry("a.txt"));
            b.folder().toggleSelection(b.entry("b.txt"));
            b.toolbar(R.id.menu_copy);
        } else {
            b.entryMenu(R.id.copy, "a.txt");
        }
        b.open(dst);
        b.toolbar(R.id.menu_paste);
        answer(button, applyToAll);
    }

    /** Waits for the conflict question of the paste and answers it. */
    void answer(int button, boolean applyToAll) {
        AlertDialog d = (AlertDialog) waitForDialog();
        ((CheckBox) d.findViewById(R.id.apply_for_all)).setChecked(applyToAll);
        // The box is set before the click so the chosen answer carries it.
        d.getButton(button).performClick();
        // Runs pending work so the paste goes on after the answer.
        b.pump();
    }

    /**
     * Polls the latest Robolectric dialog until it is a showing AlertDialog; the one-element array
     * lets the lambda store it, since a lambda cannot assign a local.
     */
    Dialog waitForDialog() {
        Dialog[] shown = new Dialog[1];
        b.until(() -> {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) {
                shown[0] = d;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns "" for a missing or unreadable file, so a wait like read(...).equals("new") keeps
     * polling instead of throwing.
     */
    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
