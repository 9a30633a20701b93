/*
 * Hosts the onboarding flow as a LoginActivity subclass and reports an outcome to its caller.
 * shouldShowOnboarding is the static check that decides whether the flow is needed at all. It
 * combines a feature flag, EULA state, the stored freemium choice and premium status. A back press
 * first tries to move the fragment's pager back one page, and the double-press exit runs only when
 * that fails. Any EXTRA_RESULT_ACTION is read in onCreate and becomes the action of the result
 * Intent.
 */
package com.fenlerel.files.onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

import java.util.List;

import app.connect.login.FeatureFlags;
import app.util2.DialogUtils;
import eula.EulaUtils;
import app.log.DebugLog;
import app.prefsync.PrefsUtils;

public class OnBoardingActivity extends LoginActivity {
    /**
     * Kept after the first back press so that a confirming second press can cancel it.
     */
    public Toast exitToast;

    /**
     * When this is null, finishWithResult sets the result without an Intent.
     */
    public String resultAction = null;
    /**
     * Starts at 0, so the very first back press is always more than 2000 ms later and shows the
     * hint.
     */
    public long lastBackPressTime;

    /**
     * When skipOnboarding is set, this returns false, first saving EULA acceptance and marking it
     * shown if the EULA was not accepted. Otherwise it returns true if the EULA still needs
     * showing, or if no freemium option is stored and the license is not premium. For example, an
     * accepted EULA with no stored choice on a free license gives true.
     */
    public static boolean shouldShowOnboarding() {
        boolean skipOnboarding = FeatureFlags.isSet("skipOnboarding");
        if (skipOnboarding && !EulaUtils.isAccepted()) {
            EulaUtils.saveAcceptance();
            EulaUtils.setEulaShown(true);
            return false;
        }
        if (skipOnboarding) {
            return false;
        } else {
            return EulaUtils.shouldShowEula() || (!PrefsUtils.getPrefs("com.fenlerel.fileman.freemium_prefs")
                                                           .getBoolean("has_chosen_freemium_option", false) &&
                    !LicenseManager.getInstance().isPremium());
        }
    }

    /**
     * The resultCode is passed through, and the Intent is built only from resultAction.
     */
    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, resultAction != null ? new Intent(resultAction) : null);
        finish();
    }

    /**
     * Only the first fragment the manager lists is examined. The method returns true only when
     * isInitialDisplay is false and that fragment is an OnboardingEulaFragment whose pager is past
     * page 0. In that case the pager is first moved back one page, so page 2 goes to page 1.
     */
    public final boolean popFragment(boolean isInitialDisplay) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment fragment = fragments.isEmpty() ? null : fragments.get(0);
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof OnboardingEulaFragment && !isInitialDisplay) {
            OnboardingEulaFragment pagerFragment = (OnboardingEulaFragment) fragment;
            ViewPager viewPager = pagerFragment.viewPager;
            if (viewPager != null) {
                int currentPageIdx = viewPager.getCurrentItem();
                if (currentPageIdx > 0) {
                    viewPager.setCurrentItem(currentPageIdx - 1);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any non-cancelled result for request 33 finishes onboarding with that result code.
        if (requestCode == 33 && resultCode != RESULT_CANCELED) {
            finishWithResult(resultCode, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A successful pager step consumes the press, so leaving is only possible from the first
        // page or from another fragment.
        if (popFragment(false)) {
            return;
        }

        // The first press only shows a hint; a second press within two seconds exits.
        long currentTimeMillis = System.currentTimeMillis();
        boolean waitForSecondPress;
        // Example: presses at 10000 and 11500 ms are 1500 ms apart, so the second one exits. A
        // second press at 12500 ms would be 2500 ms later and would show the hint again.
        if (currentTimeMillis - lastBackPressTime > 2000L) {
            lastBackPressTime = currentTimeMillis;
            exitToast = Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT);
            exitToast.show();
            waitForSecondPress = true;
        } else {
            Toast toast = exitToast;
            if (toast != null) {
                toast.cancel();
                exitToast = null;
            }
            waitForSecondPress = false;
        }
        // On a confirming press, the default back handling runs, then the result is set to
        // cancelled and the activity finishes.
        if (!waitForSecondPress) {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_trial);
        resultAction = getIntent().getStringExtra("EXTRA_RESULT_ACTION");

        Window window = getWindow();

        // Portrait is requested only outside freeform windows, and any Throwable from the request
        // leaves the current orientation unchanged.
        if (!VersionCompatibilityUtils.isFreeformWindow(window)) {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }
        }

        // On screens that don't count as large, the window draws the system bar backgrounds and
        // applies the translucent status bar colour.
        if (!DialogUtils.isLargeScreen(this, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
        }
        DebugLog.logLine(Log.DEBUG, OnBoardingActivity.class.getSimpleName(), "onCreate");
        // This runs only on a fresh start, where it resets the fragment's static pager flags
        // before placing a new OnboardingEulaFragment. On recreation, the fragment manager
        // restores the previous fragment instead.
        if (savedInstanceState == null) {
            OnboardingEulaFragment.useOnboardingPager = false;
            OnboardingEulaFragment.openLastPage = false;
            Fragment fragment;

            fragment = new OnboardingEulaFragment();

            DebugLog.logLine(Log.DEBUG, OnBoardingActivity.class.getSimpleName(), "fragment = " + String.valueOf(fragment));

            getSupportFragmentManager().beginTransaction().replace(
                    R.id.fragment_placeholder, fragment).commit();
            DebugLog.logLine(Log.DEBUG, OnBoardingActivity.class.getSimpleName(), "fragment = " + fragment);
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.fragment_placeholder, fragment).commit();
        } else if (EulaUtils.isAccepted() && popFragment(true)) {
            DebugLog.logLine(Log.DEBUG, OnBoardingActivity.class.getSimpleName(), "savedInstanceState != null, restarting Onboarding fragment screens");
        } else {
            DebugLog.logLine(Log.DEBUG, OnBoardingActivity.class.getSimpleName(), "savedInstanceState != null");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only logged, and resultAction keeps the value read in onCreate.
        DebugLog.logLine(Log.DEBUG, OnBoardingActivity.class.getSimpleName(), "onNewIntent intent = " + String.valueOf(intent));
    }
}
