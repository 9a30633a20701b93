package com.fenlerel.libfilemng.vault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServers;

/**
 * The vault locks while the app is in the background (ProcessLifecycleOwner's stop). Alone in its
 * class: ProcessLifecycleOwner is a process singleton that follows the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultBackgroundLockTest {
    /** The app's screens that are started (not stopped), and resumed (not paused). */
    final Set<Activity> started = new LinkedHashSet<>(), resumed = new LinkedHashSet<>();

    @Before
    public void servers() {
        TestServers.maker();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The system creates the manifest's providers when the process starts (androidx.startup's
        // starts ProcessLifecycleOwner); Robolectric creates them when first used.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.fenlerel.soldatra.androidx-startup").close();
    }

    /** The app sent to the background with the vault open: back in it, the vault asks for the PIN. */
    @Test
    public void backInTheAppTheVaultAsksForThePinAgain() throws Exception {
        VaultSteps s = VaultRulesTest.unlockedVault("j.txt", "7777");
        // the user switches to another app (every screen of the app stops) and back to the browser
        SoldaTraBrowser a = s.browser.activity;
        for (Activity shown : new ArrayList<>(resumed))
            ReflectionHelpers.callInstanceMethod(shown, "performPause");
        for (Activity shown : new ArrayList<>(started))
            ReflectionHelpers.callInstanceMethod(shown, "performStop", from(boolean.class, false), from(String.class, "home"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Vault.stopped);
        ReflectionHelpers.callInstanceMethod(a, "performRestart", from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(a, "performResume", from(boolean.class, false), from(String.class, "back"));
        s.browser.pump();

        VaultLoginFullScreenDialog d = s.pinScreen();
        assertTrue(d != null && d.screenOffValidationMode);
        assertFalse(Vault.isUnlocked());
        s.type("7777");
        s.browser.until(Vault::isUnlocked);
        s.browser.until(() -> s.pinScreen() == null);
        assertTrue(VaultUtils.isVaultUri(s.folder().getCurrentUri()));
    }

}
