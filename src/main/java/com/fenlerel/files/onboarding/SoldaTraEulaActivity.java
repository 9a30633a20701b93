/*
 * Hosts the terms-acceptance screen as a single fragment. On large screens or tablets the window
 * is sized like a fixed dialog; on phones the screen is locked to portrait. shouldShowEula decides
 * whether the screen is needed: with the skipEula flag it never is, and on first use the flag
 * records acceptance instead. Otherwise it is needed when EulaUtils requires acceptance, or when
 * no freemium choice is stored and the user is not premium. A non-cancelled result for request 33
 * is passed on together with an optional intent whose action comes from EXTRA_RESULT_ACTION. Back
 * must be pressed twice within two seconds, and then the activity reports a cancel.
 */
package com.fenlerel.files.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.login.LoginActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;

import app.connect.login.FeatureFlags;

import eula.EulaUtils;

import com.fenlerel.content.SharedPrefsUtils;

import app.util2.DialogUtils;

import app.util2.DimensionUtils;

import app.log.DebugLog;

public class SoldaTraEulaActivity extends LoginActivity {

	/**
	 * onBackPressed keeps the hint toast here so the second press can cancel it.
	 */
	public Toast exitToast;
	public long lastBackPressTime;
	/**
	 * Taken from EXTRA_RESULT_ACTION in onCreate; when it is null, the forwarded result carries no
	 * intent.
	 */
	public String resultAction = null;

	public static boolean shouldShowEula() {
		// When acceptance is not yet recorded, this branch also marks the EULA as shown and the
		// freemium option as chosen.
		if (FeatureFlags.isSet("skipEula") && !EulaUtils.isAccepted()) {
			EulaUtils.saveAcceptance();

			EulaUtils.setEulaShown(true);
			SharedPrefsUtils.pushBoolean("com.fenlerel.fileman.freemium_prefs",
					"has_chosen_freemium_option", true);
			return false;
		}
		if (FeatureFlags.isSet("skipEula")) {
			return false;
		}
		if (EulaUtils.needsAcceptance()) {
			return true;
		}
		SharedPreferences prefs = SharedPrefsUtils.getSharedPreferences("com.fenlerel.fileman.freemium_prefs");
		boolean hasChosenFreemiumOption = prefs.getBoolean("has_chosen_freemium_option", false);
		// For example, a user with no stored choice who is not premium gets the screen; premium
		// users or those who have already chosen do not.
		return !hasChosenFreemiumOption && !LicenseManager.getInstance().isPremium();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
		// RESULT_CANCELED from request 33 leaves the activity open; super is called in every case.
		if (requestCode == 33 && resultCode != RESULT_CANCELED) {
			setResult(resultCode, resultAction != null ? new Intent(resultAction) : null);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		boolean exiting = false;
		long timeNow = System.currentTimeMillis();
		// A press more than 2000 ms after the last stamp only stamps the time and shows the hint.
		// A press within 2000 ms cancels the hint and exits with RESULT_CANCELED.
		if (timeNow - lastBackPressTime > 2000) {
			lastBackPressTime = timeNow;
			exitToast = Toast.makeText(this,
					R.string.press_again_to_exit, Toast.LENGTH_SHORT);
			exitToast.show();
			exiting = true;
		} else {
			if (exitToast != null) {
				exitToast.cancel();
				exitToast = null;
			}
		}
		if (!exiting) {
			super.onBackPressed();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(com.fenlerel.soldatra.R.layout.activity_on_boarding_trial);

		resultAction = getIntent().getStringExtra("EXTRA_RESULT_ACTION");

		boolean isPhone = true;
		Window window = getWindow();
		if (DialogUtils.isLargeScreen(BaseApplication.get(), false)
				|| DeviceUtils.isTablet()) {

			isPhone = false;

			// Example: on a screen 1080 px wide at density 2, availWidth is 1080/6*5 = 900 and
			// minDlgSize is 1200, so the window becomes 900 high and 900/3*2 = 600 wide; on wider
			// screens it is fixed at 600×400 dp.
			int minDlgSize = DimensionUtils.dpToPx(600f);
			int availWidth = VersionCompatibilityUtils.get().getScreenSize(this).getWidth() / 6 * 5;

			WindowManager.LayoutParams wl = window.getAttributes();
			if (availWidth < minDlgSize) {
				wl.height = availWidth;
				wl.width = availWidth / 3 * 2;
			} else {
				wl.height = DimensionUtils.dpToPx(600f);
				wl.width = DimensionUtils.dpToPx(400f);
			}
			window.setAttributes(wl);
		}
		if (isPhone) {
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Throwable ignored) {
				// failing to lock the orientation is not fatal
			}
		}
		// Only non-large screens get the system-bar flag and the translucent status bar color.
		if (!DialogUtils.isLargeScreen(this, false)) {
			window.addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(
					getResources().getColor(R.color.fc_status_bar_translucent));
		}

		DebugLog.logLine(Log.DEBUG, "SoldaTraEulaActivity", "onCreate");

		// On recreation the fragment manager restores the existing fragment, so the early return
		// avoids adding a second one.
		if (savedInstanceState != null) {
			DebugLog.logLine(Log.DEBUG, "SoldaTraEulaActivity", "savedInstanceState != null");
			return;
		} else {
			SoldaTraEulaFragment fragment = new SoldaTraEulaFragment();

			DebugLog.logLine(Log.DEBUG, "SoldaTraEulaActivity", "fragment = " + fragment);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(com.fenlerel.soldatra.R.id.fragment_placeholder, fragment);
			transaction.commit();

			DebugLog.logLine(Log.DEBUG, "SoldaTraEulaActivity", "fragment = " + fragment);

			transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(com.fenlerel.soldatra.R.id.fragment_placeholder, fragment);
			transaction.commit();
		}
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		DebugLog.logLine(Log.DEBUG, "SoldaTraEulaActivity", "onNewIntent intent = " + intent);
	}
}
