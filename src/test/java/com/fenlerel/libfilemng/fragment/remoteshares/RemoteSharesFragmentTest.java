/*
 * The remote shares place, opened with openUri on rsharesUri, is checked for the target of its
 * toolbar Add. Started intents are collected in b.started. Without setup, Add targets the remote
 * file access app by explicit package and activity class. In the second test that app is absent: a
 * Settings activity is registered for the ACTION_SETTINGS filter and Robolectric's activity check
 * is turned on, so Add must fall back to the Settings action.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.fenlerel.soldatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import filesource.FileEntry;
import testsupport.LocalFolderBrowser;

/**
 * The remote shares place; adding a share is handed to the device maker's remote file access
 * app. (Its list is the device's /storage/remote folder, which only that device has.)
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSharesFragmentTest {

    @Test
    public void addingAShareOpensTheRemoteFileAccessApp() {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        b.activity.openUri(FileEntry.rsharesUri, null, null);
        b.until(() -> b.folder() instanceof RemoteSharesFragment);
        // toolbar returns true when the item is handled.
        assertTrue(b.toolbar(R.id.menu_add));
        b.until(() -> !b.started.isEmpty());
        Intent add = b.started.get(0);
        // The intent names its component explicitly by package and entry activity class.
        assertEquals("com.sonymobile.remotefileaccess", add.getComponent().getPackageName());
        assertEquals("com.sonymobile.remotefileaccess.ui.activity.RemoteFileAccessEntry", add.getComponent().getClassName());
    }

    @Test
    public void withoutThatAppTheSettingsOpen() {
        LocalFolderBrowser b = LocalFolderBrowser.start();
        // the device has its settings, but not the remote file access app
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        // A Settings activity is registered that answers ACTION_SETTINGS in the default category,
        // so that action can resolve.
        shadowOf(b.activity.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(b.activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any started
        // intent that resolves to no activity, which covers the remote file access app's component
        // here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        b.activity.openUri(FileEntry.rsharesUri, null, null);
        b.until(() -> b.folder() instanceof RemoteSharesFragment);
        b.toolbar(R.id.menu_add);
        b.until(() -> !b.started.isEmpty());
        // The first recorded start is the Settings action, not the app's component.
        assertEquals(Settings.ACTION_SETTINGS, b.started.get(0).getAction());
    }
}
