/*
 * Tests the "+" sheet in My files. "Document" starts the office app with a new-document URI when
 * that package is installed and opens its store page otherwise. "Scan" starts the scanner app and
 * moves the PDF it returns into the user's drive. pickDocument() drives the shared path. It
 * presses "+", takes the intent started for a result, builds the sheet activity from that intent,
 * and clicks the option. It then feeds the sheet's result back to the browser and returns the
 * first intent the browser then starts.
 */
package com.fenlerel.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import testsupport.LocalFolderBrowser;

/**
 * "+" then "Document" in My files: the office app of the same maker makes the new document (saved
 * into My files), or its store page opens when it is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFilesBottomActivityTest {
    LocalFolderBrowser b;

    @Before
    public void setUp() {
        // a new account, whose drive the server holds
        b = LocalFolderBrowser.start(java.util.Collections.emptyMap());
    }

    @Test
    public void theOfficeAppMakesANewDocument() {
        PackageInfo office = new PackageInfo();
        office.packageName = "com.fenlerel.office";
        office.setLongVersionCode(20000);
        // Installing the package into the shadow package manager makes the app find the office app
        // as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(office);
        Intent made = pickDocument();
        assertEquals(Intent.ACTION_VIEW, made.getAction());
        assertEquals("com.fenlerel.office", made.getComponent().getPackageName());
        assertEquals(FileEntry.NEW_DOCUMENT_URI.buildUpon().authority("Documents").build(), made.getData());
        assertNotNull(made.getParcelableExtra("save_as_path"));
    }

    @Test
    public void withoutTheOfficeAppItsStorePageOpens() {
        Intent store = pickDocument();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        // The store link names the office app's package.
        assertTrue(store.getData().toString().contains("com.fenlerel.office"));
    }

    @Test
    public void aScanIsMovedIntoMyFiles() throws Exception {
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.fenlerel.mobiscanner";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
        b.activity.onAddButtonClicked();
        ShadowActivity.IntentForResult picker = shadowOf(b.activity).getNextStartedActivityForResult();
        // The sheet is built from the very intent the browser started, so it sees the same extras
        // a real start would give it.
        ActivityController<UploadFilesBottomActivity> sheet = Robolectric.buildActivity(UploadFilesBottomActivity.class, picker.intent).setup();
        sheet.get().findViewById(R.id.scan_container).performClick();
        b.pump();
        // The sheet's result is delivered to the browser as the result for the picker intent,
        // standing in for the system's delivery.
        shadowOf(b.activity).receiveResult(picker.intent, shadowOf(sheet.get()).getResultCode(), shadowOf(sheet.get()).getResultIntent());
        b.pump();
        ShadowActivity.IntentForResult scan = shadowOf(b.activity).getNextStartedActivityForResult();
        assertEquals("com.fenlerel.mobiscanner.action.SCAN", scan.intent.getAction());

        // the scanner hands back its PDF
        java.io.File pdf = new java.io.File(LocalFolderBrowser.newFolder("scans"), "Scan 1.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4 scanned".getBytes());
        shadowOf(b.activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        java.io.File drive = testsupport.TestServers.maker().driveFolder(LocalFolderBrowser.signedIn);
        // A move: the file appears in the drive folder and the source file is gone.
        b.until(() -> new java.io.File(drive, "Scan 1.pdf").isFile() && !pdf.exists());
    }

    /** The user presses "+" and picks "Document"; returns what the app then starts. */
    Intent pickDocument() {
        b.activity.onAddButtonClicked();
        ShadowActivity.IntentForResult picker = shadowOf(b.activity).getNextStartedActivityForResult();
        // Checks that "+" opened this sheet and not another screen.
        assertEquals(UploadFilesBottomActivity.class.getName(), picker.intent.getComponent().getClassName());
        ActivityController<UploadFilesBottomActivity> sheet = Robolectric.buildActivity(UploadFilesBottomActivity.class, picker.intent).setup();
        sheet.get().findViewById(R.id.new_doc_container).performClick();
        b.pump();
        ShadowActivity done = shadowOf(sheet.get());
        // The sheet must finish with RESULT_OK for the browser to act on its choice.
        assertEquals(Activity.RESULT_OK, done.getResultCode());
        // Cleared so that the intent returned is one started while handling the sheet's result.
        b.started.clear();
        shadowOf(b.activity).receiveResult(picker.intent, done.getResultCode(), done.getResultIntent());
        b.until(() -> !b.started.isEmpty());
        return b.started.get(0);
    }
}
