/*
 * Builds the help and feedback screen from a short list of PreferenceItem entries and handles
 * their clicks. The constructor decides which entries exist, with support and beta depending on
 * TagManager values. createPreferences turns each entry into a MyDialogPreference keyed by its
 * type number, and onRedirectClicked dispatches on that number to an email intent, a view intent,
 * the rating flow or the about dialog. FeatureFlags.host must be an OverlayController, because the
 * beta link's default URL comes from its overlay.
 */
package com.fenlerel.files;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.accounts.AboutDialog;
import app.accounts.RateDialogManager;
import app.features.FeatureFlags;
import app.tagmanager.TagManager;
import app.util.ActivityHelper;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.login.AccountChangedDialogListener;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HelpAndFeedback extends PreferencesFragment implements Preference.OnPreferenceChangeListener {

    public ArrayList<PreferenceItem> items = new ArrayList<>();

    public HelpAndFeedback() {
        FeatureFlags.ensureHost();
        // Fails in the constructor when the host is null or not an OverlayController, before the
        // URL lookup below casts it.
        Objects.requireNonNull((OverlayController) FeatureFlags.host);
        if (TagManager.getBoolean("showCustomerSupport", true))
            items.add(new PreferenceItem(10, R.string.nav_drawer_help_and_support, 0, false));

        // TagManager's value wins, and the overlay's group URL is only the default; a null result
        // leaves the beta entry out.
        String url = TagManager.getStringOrDefault("betaTestingGroupURL", ((OverlayController) FeatureFlags.host).getOverlay().getFacebookGroupUrl());
        if (url != null)
            items.add(new PreferenceItem(15, R.string.join_beta_title,
                    R.string.join_beta_description_md, false));
        // Rate and about are always present. All four entries are built with false, which
        // createPreferences treats as having no key, so each becomes a dialog preference.
        items.add(new PreferenceItem(24, R.string.rate_us, 0, false));
        items.add(new PreferenceItem(16, R.string.about_menu, 0, false));
    }

    /**
     * Static, so code holding the fragment can turn the support entry back on. Does nothing when
     * the screen has no entry keyed 10.
     */
    public static void enableSupportPreference(HelpAndFeedback helpAndFeedback) {
        Preference preference = helpAndFeedback.getPreferenceScreen().findPreference(String.valueOf(10));
        if (preference != null)
            preference.setEnabled(true);
    }

    @Override
    public final List<Preference> createPreferences() {
        ArrayList<Preference> screenItems = new ArrayList<>();
        Preference myPref;
        for (PreferenceItem item : this.items) {

            PreferenceItem backupItem = null;
            // The inner search returns the item itself, unless an earlier entry shares its type,
            // in which case that earlier one is used.
            int type = item.type;

            // Use the first item with the same type
            for (PreferenceItem aItem : items) {
                if (aItem.type == type) {
                    backupItem = aItem;
                    break;
                }
            }

            final PreferenceItem finalBackupItem = backupItem;

            boolean hasKey = finalBackupItem.hasKey;

            myPref = null;
            if (!hasKey) {
                int viewType = finalBackupItem.type;
                switch (viewType) {
                    case 10:
                    case 24:
                    case 15:
                    case 16:
                        myPref = new MyDialogPreference(getPreferenceManager().getContext(),
                                finalBackupItem.type);
                        break;
                }
            }

            // minValue is used as the title resource, and the type number becomes the key that
            // enableSupportPreference and onRedirectClicked look up.
            myPref.setTitle(finalBackupItem.minValue);
            myPref.setKey(String.valueOf(finalBackupItem.type));

            // A nonzero maxValue, such as the beta entry's description, is resolved through the
            // activity and cached in the item's summary.
            if (finalBackupItem.maxValue != 0) {
                String summary = getActivity().getString(finalBackupItem.maxValue);
                finalBackupItem.summary = summary;
                myPref.setSummary(summary);
            } else if (finalBackupItem.summary != null) {
                myPref.setSummary(finalBackupItem.summary);
            }

            myPref.setEnabled(finalBackupItem.visible);
            myPref.setOnPreferenceChangeListener(this);

            screenItems.add(myPref);

            finalBackupItem.preference = myPref;
        }

        return screenItems;
    }

    @Override
    public final void refreshData() {
    }

    /**
     * Every change is accepted here; clicks are handled in onRedirectClicked instead.
     */
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return true;
    }

    @Override
    public final void onRedirectClicked(int type) {
        final FragmentActivity activity = getActivity();
        // The support entry is disabled first so it cannot be tapped again while a request is in
        // progress. The email branch re-enables it right after starting the intent, while the
        // other branch leaves it disabled here.
        if (type == 10) {
            Preference helpAndSupport = getPreferenceScreen().findPreference(String.valueOf(10));
            if (helpAndSupport != null) {
                helpAndSupport.setEnabled(false);
            }
            HelpFeedbackCallback callback = new HelpFeedbackCallback(this);
            if (VersionCompatibilityUtils.isKddi() || VersionCompatibilityUtils.isAuDevice()) {
                // The body is filled with the OS release, app version code, device name and model,
                // in that order.
                String body = BaseApplication.get().getString(R.string.email_body_kddi,
                        Build.VERSION.RELEASE,
                        String.valueOf(DialogUtils.getAppVersionCode()),
                        DialogUtils.getDeviceName(),
                        Build.MODEL);

                // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the
                // recipient and subject come from string resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{BaseApplication.get().getString(R.string.email_address_kddi)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, BaseApplication.get().getString(R.string.email_subject_os_kddi));
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityHelper.startActivitySafe(activity, emailIntent);
                enableSupportPreference(HelpAndFeedback.this);
            } else {
                BaseApplication.getLoginInstance().addPurchaseListener(callback);
            }

        } else if (type == 15) {
            Intent launch = new Intent();
            launch.setAction(Intent.ACTION_VIEW);

            OverlayController overlayController = (OverlayController) FeatureFlags.host;
            // The URL is read again at click time, so it reflects the current TagManager value
            // rather than the one seen in the constructor.
            String url = TagManager.getStringOrDefault("betaTestingGroupURL", overlayController.getOverlay().getFacebookGroupUrl());
            launch.setData(Uri.parse(url));

            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityHelper.startActivitySafe(getActivity(), launch);
        } else if (type == 24) {
            RateDialogManager.rateApp(getActivity());
        } else if (type == 16) {
            Dialog dialog;
            // No dialog is built without an activity; the same listener object is installed for
            // both show and dismiss.
            if (activity == null) {
                dialog = null;
            } else {
                dialog = new AboutDialog(activity);
                AccountChangedDialogListener listener = new AccountChangedDialogListener(activity,
                        DialogInterface::dismiss);
                dialog.setOnShowListener(listener);
                dialog.setOnDismissListener(listener);
            }
            if (dialog != null) {
                DialogUtils.showDialog(dialog);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Sets the content container's background back to ms_backgroundColor as this screen is
        // destroyed.
        getContentContainer().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ms_backgroundColor));
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent divider with zero height removes the dividers between entries.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);

        // Looked up in the activity rather than in view; only a RecyclerView has nested scrolling
        // turned off.
        View recyclerView = getActivity().findViewById(R.id.list);
        if (recyclerView instanceof RecyclerView) {
            ((RecyclerView) recyclerView).setNestedScrollingEnabled(false);
        }

        // On API 24 and above, a layout pass is posted to the main handler with zero delay, so it
        // runs after the current main-thread work instead of inside onViewCreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BaseApplication.mainHandler.postDelayed(new RequestLayoutRunnable(view), 0);
        }
    }
}
