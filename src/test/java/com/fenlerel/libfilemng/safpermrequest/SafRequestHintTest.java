/*
 * Drives the app through a new-folder request on a removable card and checks that SafRequestHint
 * asks for a tree grant and keeps it. setUp mounts a fake removable volume whose directory sits
 * beside the emulated storage, so paths under it need their own grant. newFolderOnCard goes
 * through the browser's toolbar and name dialog, captures the Intent the browser started, and
 * builds the hint activity from it. pickerOpenedBy then confirms the hint's dialog and returns the
 * picker Intent the hint started. Tests call them in that order, then feed the picker's result
 * back with receiveResult.
 */
package com.fenlerel.libfilemng.safpermrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import app.filemng.saf.SafFiles;
import testsupport.LocalFolderBrowser;

/**
 * Writing to an SD card needs the user's grant of the card through the system's folder
 * picker (SAF); SafRequestHint asks for it and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SafRequestHintTest {
    /**
     * Tree URI of the card's root on the external storage provider; its document id is the volume
     * id plus a colon, matching the directory name made in setUp, and the tests hand it back as
     * the user's pick.
     */
    private static final Uri CARD_TREE = DocumentsContract.buildTreeDocumentUri(
            "com.android.externalstorage.documents", "1234-ABCD:");
    private LocalFolderBrowser b;
    private File card;

    @Before
    public void setUp() {
        b = LocalFolderBrowser.start();
        // The card directory sits under the parent of the emulated external directory, so it lies
        // outside the primary storage and is reached only as the volume registered below.
        card = new File(Environment.getExternalStorageDirectory().getParentFile(), "storage/1234-ABCD");
        new File(card, "DCIM").mkdirs();
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Registering the directory as a removable, mounted volume with the shadow StorageManager
        // is what lets the app treat paths under card as a separate volume, as the REQUEST_NEEDED
        // check below shows.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
    }

    @Test
    public void newFolderOnTheCardAsksForAccessAndKeepsIt() {
        SafRequestHint hint = newFolderOnCard();
        Intent picker = pickerOpenedBy(hint);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The picker should open at the card's root document, built from the same tree URI and the
        // same document id.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(CARD_TREE, "1234-ABCD:"),
                picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));

        // the user picks the card
        shadowOf(hint).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(CARD_TREE));
        // A granted result makes the hint finish with RESULT_OK and persist the picked tree; index
        // 0 is checked because this is the only grant the test takes.
        assertEquals(Activity.RESULT_OK, shadowOf(hint).getResultCode());
        assertTrue(hint.isFinishing());
        assertEquals(CARD_TREE, hint.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void cancelledPickerAsksAgain() {
        SafRequestHint hint = newFolderOnCard();
        Intent picker = pickerOpenedBy(hint);
        // A cancelled pick carries no data Intent; the hint must show its explanation again
        // instead of finishing.
        shadowOf(hint).receiveResult(picker, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertTrue(!hint.isFinishing());
    }

    @Test
    public void cardNeedsAGrantUntilItIsKept() {
        Uri dcim = Uri.fromFile(new File(card, "DCIM"));
        assertEquals(SafStatus.REQUEST_NEEDED, SafFiles.resolveWriteStatus(dcim, null));
        // The grant is taken directly, without the picker, to show that the persisted permission
        // alone moves the same file URI from REQUEST_NEEDED to CONVERSION_NEEDED.
        b.activity.getContentResolver().takePersistableUriPermission(CARD_TREE,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertEquals(SafStatus.CONVERSION_NEEDED, SafFiles.resolveWriteStatus(dcim, null));
    }

    /** In the card's folder the user asks for a new folder and confirms its name. */
    private SafRequestHint newFolderOnCard() {
        b.open(card);
        b.toolbar(R.id.menu_new_folder);
        ((AlertDialog) b.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // started collects the Intents the browser launched; the first one must target
        // SafRequestHint with the card folder as its data.
        b.until(() -> !b.started.isEmpty());
        Intent ask = b.started.get(0);
        assertEquals(SafRequestHint.class.getName(), ask.getComponent().getClassName());
        assertEquals(Uri.fromFile(card), ask.getData());
        // setup() runs create, start and resume, so the hint's dialog is already showing when
        // pickerOpenedBy takes the latest dialog.
        return Robolectric.buildActivity(SafRequestHint.class, ask).setup().get();
    }

    /** The hint explains, the user agrees, the system's folder picker opens. */
    private static Intent pickerOpenedBy(SafRequestHint hint) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(hint).getNextStartedActivity();
    }
}
