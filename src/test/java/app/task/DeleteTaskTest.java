/*
 * Tests deleting in a local folder. A confirmed delete removes a folder together with its content,
 * and a cancelled question keeps the file. A DeleteTask cancelled before it gets its callback
 * reports Cancelled. The question with a checkbox passes the box's state to its listener and
 * stores it in preferences. setUp makes a folder "delete" holding a.txt and sub/b.txt. confirm()
 * waits for the showing dialog, presses the given button and lets pending work run.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.libfilemng.copypaste.PasteResultListener;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.dialog.DeleteConfirmationDialog;
import com.fenlerel.libfilemng.fragment.dialog.DeleteConfirmationDialogWithCheckbox;
import com.fenlerel.soldatra.R;

import app.privovia.BaseTaskHandle;
import testsupport.LocalFolderBrowser;

/** Delete from a local folder (entry menu "Delete", confirmed in the dialog). */
@RunWith(RobolectricTestRunner.class)
public class DeleteTaskTest {
    LocalFolderBrowser b;
    File dir;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        dir = LocalFolderBrowser.newFolder("delete");
        Files.write(new File(dir, "a.txt").toPath(), "a".getBytes());
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        // sub is not empty, so the first test checks that a folder is removed with its content.
        Files.write(new File(sub, "b.txt").toPath(), "b".getBytes());
        b.open(dir);
    }

    @Test
    public void deleteAFolderWithItsContent() {
        b.entryMenu(R.id.delete, "sub");
        confirm(DialogInterface.BUTTON_POSITIVE);
        b.until(() -> !new File(dir, "sub").exists());
        // The sibling file stays; only the chosen entry is deleted.
        assertTrue(new File(dir, "a.txt").exists());
    }

    @Test
    public void cancellingTheQuestionKeepsTheFile() {
        b.entryMenu(R.id.delete, "a.txt");
        confirm(DialogInterface.BUTTON_NEGATIVE);
        // pump() lets pending work run, so a delete that had started anyway would show before the
        // check.
        b.pump();
        assertTrue(new File(dir, "a.txt").exists());
    }

    @Test
    public void aDeleteCancelledBeforeItStartsReportsCancelled() {
        List<PrivoViaManager.OpResult> heard = new ArrayList<>();
        // Records only the OpResult argument of each callback.
        PasteResultListener listener = (op, result, nodes, args, failure) -> heard.add(result);
        DeleteTask task = new DeleteTask();
        // The task is cancelled before setCallback; the test expects it to report Cancelled once
        // it has a callback.
        task.cancel();
        // The UI methods are left empty because only the result passed to the listener is checked.
        task.setCallback(new BaseTaskHandle(null, task, listener) {
            public void updateMessage(CharSequence message) {}
            public void showDialog(CharSequence title, CharSequence message, boolean easterEgg) {}
            public void onFinished() {}
        });
        b.until(() -> !heard.isEmpty());
        // Exactly one result, Cancelled, so the cancelled task reports only once.
        assertEquals(List.of(PrivoViaManager.OpResult.Cancelled), heard);
    }

    @Test
    public void theQuestionWithTheBoxPassesOnItsState() {
        List<Boolean> heard = new ArrayList<>();
        DeleteConfirmationDialogWithCheckbox.CheckboxConfirmListener listener = new DeleteConfirmationDialogWithCheckbox.CheckboxConfirmListener() {
            public void onConfirmedWithChecked(boolean checked) { heard.add(checked); }
            public void onConfirmed() {}
            public void onCancelled() {}
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(b.activity);
        DeleteConfirmationDialogWithCheckbox question = new DeleteConfirmationDialogWithCheckbox(builder.getContext(),
                listener, null, R.string.delete_multiple_files_permanently_dialog_msg, false, 2) {};
        SharedPreferences prefs = b.activity.getSharedPreferences("delete", 0);
        // A named preferences file is set on the question, so the test can read back what the
        // dialog writes.
        question.preferences = prefs;
        AlertDialog dialog = (AlertDialog) DeleteConfirmationDialog.createDialog(builder, question, R.string.delete);
        dialog.show();
        ((CheckBox) question.getView().findViewById(R.id.delete_permanently_cb)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        b.pump();
        assertEquals(List.of(true), heard);
        // The ticked state is also stored under "deletePermanently".
        assertTrue(prefs.getBoolean("deletePermanently", false));
    }

    void confirm(int button) {
        // A one-element array lets the lambda hand the dialog it found back to this method,
        // because a local variable captured by a lambda must be effectively final.
        AlertDialog[] d = new AlertDialog[1];
        b.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (d[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        d[0].getButton(button).performClick();
        b.pump();
    }
}
