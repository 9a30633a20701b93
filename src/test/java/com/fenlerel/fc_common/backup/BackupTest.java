package com.fenlerel.fc_common.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.BackupSettingsFragment;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.backup.BackupDirEntry;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTask;
import net.gotev.uploadservice.UploadTaskParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.fenlerel.office.exceptions.BackupError;

import filesource.FileEntry;
import testsupport.TestServers;

/** The backup's jobs (jobs.md E): the device's photos go to the user's backups on the server. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @After
    public void stopServices() {
        BackupSteps.stopServices();
    }

    /** The switch of the backup card on My files turns backup on; the camera's photos go up. */
    @Test
    public void cardSwitchBacksUpTheCameraPhotos() throws Exception {
        BackupSteps s = BackupSteps.start();
        File one = BackupSteps.photo(BackupSteps.camera(), "IMG_0001.jpg", "first photo");
        File two = BackupSteps.photo(BackupSteps.camera(), "IMG_0002.jpg", "second photo");
        s.card().findViewById(R.id.backup_up_switch).performClick();

        s.until(() -> s.onServer(one) != null && s.onServer(two) != null);
        assertTrue(BackupController.INSTANCE.isBackUpOn());
        assertEquals(Boolean.TRUE, BackupController.INSTANCE.getDirs().get(BackupSteps.camera().getPath()));
        assertEquals("second photo", Files.readString(s.onServer(two).toPath()));
    }

    /**
     * Backup's settings (Settings, "Back up"): backup switched on there (the camera's photos
     * go up), videos switched off, and in "Folders" a second folder switched on; leaving the
     * folders, its pictures go up too, a new video does not.
     */
    @Test
    public void settingsChooseWhatIsBackedUp() throws Exception {
        BackupSteps s = BackupSteps.start();
        File photo = BackupSteps.photo(BackupSteps.camera(), "IMG_0040.jpg", "camera photo");
        File shot = BackupSteps.photo(BackupSteps.screenshots(), "Screenshot_1.png", "a screenshot");
        s.myFiles();
        s.activity.openUri(FileEntry.BACKUP_SETTINGS_URI, null, null);
        BackupSettingsFragment settings = s.backupSettings();
        // the user turns it on once the screen shows (its look for the camera's folder done)
        s.until(() -> !BackupController.INSTANCE.isScanning());
        settings.findPreference("100").performClick();
        s.until(() -> s.onServer(photo) != null && BackupSteps.idle());
        settings.findPreference("106").performClick();
        assertFalse(BackupController.INSTANCE.shouldBackUpVideos());

        File video = BackupSteps.photo(BackupSteps.camera(), "VID_0041.mp4", "camera video");
        settings.findPreference("101").performClick();
        BackupDirEntry folder = s.backupFolder(BackupSteps.screenshots());
        s.backupFolderRow(folder).findViewById(R.id.backup_dir_switch_layout).performClick();
        assertEquals(Boolean.TRUE, BackupController.INSTANCE.getDirs().get(BackupSteps.screenshots().getPath()));
        s.activity.onBackPressed();

        s.until(() -> s.onServer(shot) != null && BackupSteps.idle());
        assertNull(s.onServer(video));
    }

    /** With backup on, the next start of the app finds a new and a changed photo and sends them. */
    @Test
    public void nextStartSendsNewAndChangedPhotos() throws Exception {
        BackupSteps s = BackupSteps.start();
        File old = BackupSteps.photo(BackupSteps.camera(), "IMG_0010.jpg", "as taken");
        s.card().findViewById(R.id.backup_up_switch).performClick();
        s.until(() -> s.onServer(old) != null && BackupSteps.idle());

        File added = BackupSteps.photo(BackupSteps.camera(), "IMG_0011.jpg", "taken later");
        Files.writeString(old.toPath(), "edited afterwards");
        old.setLastModified(old.lastModified() + 5000);
        Robolectric.buildActivity(SoldaTraBrowser.class).setup();

        s.until(() -> s.onServer(added) != null && "edited afterwards".equals(read(s.onServer(old))));
        assertEquals("taken later", read(s.onServer(added)));
    }

    /**
     * A full drive stops the backup with the "storage full" error, and its notification offers
     * more storage: its action opens the premium screen.
     */
    @Test
    public void fullStorageStopsTheBackupAndOffersMoreStorage() throws Exception {
        BackupSteps s = BackupSteps.start();
        // a drive with room for 10 more bytes
        long used = BackupSteps.size(TestServers.maker().driveFolder(s.user.email).getParentFile());
        TestServers.maker().grantFeatures(s.user.email, Map.of("storageSize", String.valueOf(used + 10)), 3_600_000L);
        File big = BackupSteps.photo(BackupSteps.camera(), "IMG_0020.jpg", "a photo larger than the room left");
        s.card().findViewById(R.id.backup_up_switch).performClick();

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        s.until(() -> shadowOf(nm).getNotification(7654) != null);
        assertEquals(BackupError.NotEnoughStorageOfferUpgrade, BackupManager.getError());
        assertNull(s.onServer(big));
        Notification n = shadowOf(nm).getNotification(7654);
        assertEquals(BackupError.NotEnoughStorageOfferUpgrade.msg, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BaseApplication.getStringById(R.string.fc_settings_back_up_upgrade_storage), n.actions[0].title.toString());

        Intent upgrade = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        FBNotificationActivity tapped = Robolectric.buildActivity(FBNotificationActivity.class, upgrade).setup().get();
        Intent premium = shadowOf(tapped).getNextStartedActivity();
        assertNotNull(premium);
        assertEquals(GoPremiumMD.class.getName(), premium.getComponent().getClassName());
    }

    /**
     * An upload that ends without success (the drive full) posts the cancelled status of its
     * notification config (the config's own default, "Upload cancelled").
     */
    @Test
    public void failedUploadPostsTheCancelledStatus() throws Exception {
        ServiceController<UploadService> sc = Robolectric.buildService(UploadService.class).create();
        UploadService service = sc.get();
        UploadTaskParameters params = new UploadTaskParameters();
        params.taskId = "no-room";
        params.notificationConfig = new UploadNotificationConfig();
        BackupUploadTask task = new BackupUploadTask();
        task.init(service, new Intent().putExtra("taskParameters", params)
                .putExtra("bakf.path", "simulateNotEnoughStorageOfferUpgrade"));
        UploadService.runningTasks.put(params.taskId, task);
        UploadTask.lastProgress = null;

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n;
        try {
            task.run();
            n = shadowOf(nm).getNotification(1234);
        } finally {
            sc.destroy();
        }
        assertNotNull(n);
        assertEquals(BaseApplication.getStringById(R.string.fc_backups_notification_message), n.extras.getString(Notification.EXTRA_TITLE));
    }

    /** With the debug flag, a long press on the drawer's Settings row resets the backup. */
    @Test
    public void debugResetClearsTheBackup() throws Exception {
        BackupSteps s = BackupSteps.start();
        File photo = BackupSteps.photo(BackupSteps.camera(), "IMG_0030.jpg", "to be reset");
        s.card().findViewById(R.id.backup_up_switch).performClick();
        s.until(() -> s.onServer(photo) != null && BackupSteps.idle());

        System.setProperty("fenlerel.flag.backup_reset", "true");
        try {
            FileEntry settings = null;
            for (FileEntry e : s.activity.drawerCallback.drawerHelper.adapter.entries)
                if (FileEntry.settingsUri.equals(e.getUri()))
                    settings = e;
            assertTrue(s.activity.drawerCallback.onEntryLongClicked(settings, s.activity.getWindow().getDecorView()));
        } finally {
            System.clearProperty("fenlerel.flag.backup_reset");
        }

        s.until(() -> s.onServer(photo) == null);
        assertFalse(BackupController.INSTANCE.isBackUpOn());
        assertTrue(BackupController.INSTANCE.getDirs().isEmpty());
    }

    static String read(File f) {
        try {
            return f == null ? null : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
