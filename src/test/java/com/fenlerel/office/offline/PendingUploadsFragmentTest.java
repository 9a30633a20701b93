package com.fenlerel.office.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.FileSaver;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.LocalFolderBrowser;
import testsupport.ServerUser;
import testsupport.TestServers;

/**
 * The list of uploads waiting for the drive (intent SHOW_PENDING_UPLOADS), and
 * an edit of a drive file kept offline, made by another app through the app's files provider, is
 * uploaded; where it meets the drive's copy, the user is asked what to do (the conflict dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class PendingUploadsFragmentTest {

    /**
     * The drive was full when the edit of a file kept offline (removed from the drive while
     * the other app had it open) was to go up; the failure's notification opens the list, whose
     * row offers Retry; a retry that fails again offers it again; with room again, Retry sends it.
     */
    @Test
    public void retrySendsTheWaitingUpload() throws Exception {
        ServerUser ida = AppLogin.newUser("ida");
        LocalFolderBrowser b = offlineDraft(ida);
        File onDrive = new File(TestServers.maker().driveFolder(ida.email), "draft.txt");
        long used = size(onDrive.getParentFile().getParentFile());
        TestServers.maker().grantFeatures(ida.email, Map.of("storageSize", String.valueOf(used)), 3_600_000L);
        editInAnotherApp(b, "v2 from another app", () -> assertTrue(onDrive.delete()));
        String failed = BaseApplication.getStringById(R.string.chats_uploading_failed_message);
        b.until(() -> notificationWith(failed) != null);

        FileSaver screen = tap(b, notificationWith(failed));
        b.until(() -> row(screen) != null && row(screen).hasStatus());
        pickInRowMenu(b, screen, R.id.retry);
        b.until(() -> row(screen) != null && row(screen).hasStatus());
        TestServers.maker().grantFeatures(ida.email, Map.of("storageSize", String.valueOf(used + 1_000_000)), 3_600_000L);
        pickInRowMenu(b, screen, R.id.retry);
        b.until(() -> onDrive.length() == "v2 from another app".length());
    }

    /**
     * The drive's copy changed after the file was kept offline; the upload of the edit stops
     * at the conflict with it, and the notification's tap shows the conflict dialog.
     */
    @Test
    public void editOfAChangedDriveFileShowsTheConflict() throws Exception {
        ServerUser una = AppLogin.newUser("una");
        LocalFolderBrowser b = offlineDraft(una);
        // another device changes the drive's copy
        Files.write(new File(TestServers.maker().driveFolder(una.email), "draft.txt").toPath(), "v2 from elsewhere".getBytes());
        editInAnotherApp(b, "v2 from another app", () -> { });
        String conflict = BaseApplication.get().getString(R.string.chats_overwriting_dialog_text_v2, "draft.txt");
        b.until(() -> notificationWith(conflict) != null);

        tap(b, notificationWith(conflict));
        b.until(() -> LocalFolderBrowser.texts(ShadowDialog.getLatestDialog()).contains(conflict));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * In the conflict dialog, Add version puts the edit on the drive's file as its new
     * version; the drive keeps the copy it had among the file's versions.
     */
    @Test
    public void addVersionInTheConflictUploadsTheEditAsANewVersion() throws Exception {
        ServerUser vera = AppLogin.newUser("vera");
        LocalFolderBrowser b = offlineDraft(vera);
        File onDrive = new File(TestServers.maker().driveFolder(vera.email), "draft.txt");
        Files.write(onDrive.toPath(), "v2 from elsewhere".getBytes());
        editInAnotherApp(b, "v2 from another app", () -> { });
        String conflict = BaseApplication.get().getString(R.string.chats_overwriting_dialog_text_v2, "draft.txt");
        b.until(() -> notificationWith(conflict) != null);
        tap(b, notificationWith(conflict));
        b.until(() -> LocalFolderBrowser.texts(ShadowDialog.getLatestDialog()).contains(conflict));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        b.until(() -> onDrive.length() == "v2 from another app".length());
        File versions = new File(onDrive.getParentFile().getParentFile(), "versions");
        assertTrue(Files.walk(versions.toPath()).anyMatch(f -> f.toFile().isFile()
                && f.toFile().length() == "v2 from elsewhere".length()));
        assertEquals(1, onDrive.getParentFile().list().length);
    }

    /** The app on My files, with draft.txt of the user's drive kept offline. */
    static LocalFolderBrowser offlineDraft(ServerUser user) throws Exception {
        File drive = TestServers.maker().driveFolder(user.email);
        Files.write(new File(drive, "draft.txt").toPath(), "v1".getBytes());
        AppLogin.signInWithoutScreen(user);
        LocalFolderBrowser b = LocalFolderBrowser.start();
        b.activity.openUri(CloudUris.getRootUri(), null, null);
        b.until(() -> b.folder() != null && b.entry("draft.txt") != null);
        RoboMenuItem offline = new RoboMenuItem(R.id.available_offline);
        offline.setCheckable(true);
        offline.setChecked(true);
        FileEntry draft = b.entry("draft.txt");
        b.folder().onEntryMenuItem(offline, draft);
        b.until(() -> UriOps.accountApi.isAvailableOffline(draft.getUri()));
        return b;
    }

    /**
     * Another app saves its edit of draft.txt through the content uri the app handed it (its calls
     * come on a thread of their own, as binder calls do); whileOpen runs while it has the file open.
     */
    static void editInAnotherApp(LocalFolderBrowser b, String text, Runnable whileOpen) {
        FileEntry draft = b.entry("draft.txt");
        Uri shared = UriOps.getShareableUri(draft.getUri(), draft, null);
        Throwable[] failed = new Throwable[1];
        boolean[] written = new boolean[1];
        new Thread(() -> {
            try (ParcelFileDescriptor pfd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(shared, "w");
                 FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
                whileOpen.run();
                out.write(text.getBytes());
            } catch (Throwable t) {
                failed[0] = t;
            }
            written[0] = true;
        }).start();
        b.until(() -> written[0]);
        assertEquals(null, failed[0]);
    }

    static Notification notificationWith(String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    /** The user taps the notification; the screen that the app opens for it (the uploads list). */
    static FileSaver tap(LocalFolderBrowser b, Notification n) {
        b.activity.onNewIntent(shadowOf(n.contentIntent).getSavedIntent());
        b.pump();
        Intent saver = b.started.get(b.started.size() - 1);
        assertEquals(FileSaver.class.getName(), saver.getComponent().getClassName());
        return Robolectric.buildActivity(FileSaver.class, saver).setup().get();
    }

    /** The user opens the menu of draft.txt's row (its more button) and picks the item there. */
    static void pickInRowMenu(LocalFolderBrowser b, FileSaver screen, int itemId) {
        PendingUploadsFragment list = list(screen);
        list.onEntryMenuClicked(row(screen), null);
        b.pump();
        Fragment sheet = list.getParentFragmentManager().findFragmentByTag("menu_bottom_sheet_tag");
        View item = sheet.getView().findViewById(itemId);
        assertNotNull("no such item in the row's menu", item);
        item.performClick();
        b.pump();
    }

    static PendingUploadsFragment list(FileSaver screen) {
        return LocalFolderBrowser.find(screen.getSupportFragmentManager().getFragments(), PendingUploadsFragment.class);
    }

    static PendingUploadEntry row(FileSaver screen) {
        PendingUploadsFragment f = list(screen);
        if (f != null) {
            for (FileEntry e : f.entries) {
                // the signed-in user's (the uploads of the class's other users stay pending)
                if (e instanceof PendingUploadEntry && "draft.txt".equals(e.getName())
                        && e.getUri().toString().startsWith(CloudUris.getRootUri() + "/")) {
                    return (PendingUploadEntry) e;
                }
            }
        }
        return null;
    }

    static long size(File f) {
        File[] in = f.listFiles();
        if (in == null) {
            return f.length();
        }
        long n = 0;
        for (File c : in) {
            n += size(c);
        }
        return n;
    }
}
