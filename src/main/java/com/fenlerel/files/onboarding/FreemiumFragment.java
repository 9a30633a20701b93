/*
 * Shows the onboarding choice between removing ads and continuing with ads, on top of the EULA
 * onboarding fragment. On each resume, a stored freemium choice ends onboarding at once.
 * Otherwise, view setup works out the analytics source from the host intent, logs the screen, and
 * wires both buttons.
 */
package com.fenlerel.files.onboarding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import analytics2.Analytics;
import eula.EulaUtils;
import app.prefsync.PrefsUtils;

public class FreemiumFragment extends OnboardingEulaFragment {
    /**
     * Becomes true when the activity's extras hold a non-empty EXTRA_STARTED_FROM string; it only
     * selects the logged source label.
     */
    public boolean autoPrompt = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_freemium, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing key reads as false, so onboarding stays open until a choice has been stored.
        if (PrefsUtils.getPrefs("com.fenlerel.fileman.freemium_prefs")
                     .getBoolean("has_chosen_freemium_option", false)) {
            finishOnboarding();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                autoPrompt = !TextUtils.isEmpty(extras.getString("EXTRA_STARTED_FROM"));
            }
        }

        Analytics.logEvent("splash_screen_shown", "source", autoPrompt ? "auto_prompt" : "fresh_install");

        view.findViewById(R.id.remove_ads_btn).setOnClickListener(v -> {
            Analytics.logEvent("splash_screen_go_premium_option_tapped", "source", "remove_ads");
            Debug.reportUnexpected();
        });

        view.findViewById(R.id.continue_with_ads_btn).setOnClickListener(v -> {
            // The EULA is marked as shown before onboarding is finished through the parent
            // fragment.
            EulaUtils.setEulaShown(true);
            finishOnboarding();
        });
    }
}
