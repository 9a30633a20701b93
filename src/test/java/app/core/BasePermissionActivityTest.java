/*
 * Opens a local folder while the storage permissions are denied and checks the permission request
 * that the activity makes. It then feeds that request a granted or a denied result. setUp creates
 * the folder with a.txt, denies both storage permissions, opens the folder, and waits for the
 * request, which it keeps in request for each test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.LocalFolderBrowser;

/**
 * A local folder opened without the storage permission asks for it; granted, the folder
 * lists; refused, the app offers its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {
    /**
     * The one permission the activity is expected to request; the tests also pass it back as the
     * permission array of the result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LocalFolderBrowser b;
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void setUp() throws Exception {
        b = LocalFolderBrowser.start();
        File dir = LocalFolderBrowser.newFolder("perm");
        new File(dir, "a.txt").createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        // Read and write are both denied, so opening the folder has to go through the permission
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        b.activity.openUri(Uri.fromFile(dir), null, null);
        b.until(() -> shadowOf(b.activity).getLastRequestedPermission() != null);
        // Only the last request is kept, so the tests see the one made for this folder.
        request = shadowOf(b.activity).getLastRequestedPermission();
    }

    @Test
    public void grantedPermissionListsTheFolder() throws Exception {
        // The request code the activity used must equal the code under which the results below are
        // delivered.
        assertEquals(24765, request.requestCode);
        assertEquals(List.of(STORAGE), List.of(request.requestedPermissions));

        // the user reads the system's prompt for a moment (an answer within 600 ms is the system's own)
        Thread.sleep(700);
        // The shadow grant comes before the result callback, so the folder is readable when the
        // activity reacts to the granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        b.activity.onRequestPermissionsResult(24765, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        b.until(() -> b.entry("a.txt") != null);
    }

    @Test
    public void refusedPermissionOffersTheSettings() {
        // A denied result must lead to a dialog whose text includes the open-settings button
        // label.
        b.activity.onRequestPermissionsResult(24765, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        b.pump();
        String shown = LocalFolderBrowser.texts(ShadowDialog.getLatestDialog());
        assertTrue(shown, shown.contains(b.activity.getString(com.fenlerel.soldatra.R.string.open_settings_dlg_btn)));
    }
}
