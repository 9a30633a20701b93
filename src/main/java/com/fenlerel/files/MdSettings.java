/*
 * Builds and drives a settings screen. The constructor registers one PreferenceItem per setting,
 * keyed by an integer type. createPreferences chooses which items to show from device, feature and
 * account state, then builds a switch, dialog or theme preference for each one and adds category
 * headers. Each built Preference is stored on its item and keyed by the type's decimal string, so
 * onPreferenceChange can route switch changes back to shared preferences and refreshItem can
 * redraw a single row. onRedirectClicked handles taps on dialog rows, including a static logger
 * state machine that starts a logcat dump and later shares the log file.
 */
package com.fenlerel.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.MySwitchButtonPreference;
import com.fenlerel.libfilemng.PreferencesFragment;
import com.fenlerel.libfilemng.ThemeSettingDialogFragment;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseManager;

import navigation.BrowserView;
import app.accounts.LogcatDumper;
import app.accounts.OfficeByDefault;
import app.accounts.PaymentLog;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.core2.AppHelpers;
import app.entries.PurchaseUtils;
import app.features.FeatureFlags;
import app.filebrowser.actions.ImageViewerPreference;
import app.updates.UpdatePrefs;
import app.util.ActivityHelper;
import app.util2.AppUtils;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import app.converter.ui.ConvertSettings;
import filesource.FileEntry;
import prefs.PrefsStore;
import subscription.notification.SubscriptionNotifications;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MdSettings extends PreferencesFragment implements Preference.OnPreferenceChangeListener,
        ThemeSettingDialogFragment.ThemeChangeListener {

    /**
     * HIDDEN keeps the logging row out of the list, SHOWN titles it "start logging", and RUNNING
     * titles it "stop and send". The field holding the state is static, so every instance of the
     * screen shares it.
     */
    public enum LoggerState {
        LOGGER_HIDDEN,
        LOGGER_SHOWN,
        LOGGER_RUNNING
    }

    /**
     * This is set once logging starts, and while it is non-null the sync row (type 7) is shown
     * even to users who are not logged in.
     */
    public static PaymentLog logger;
    /**
     * Counts changes to the update-check switch since onCreate, and each change from the tenth on
     * turns on IAP test mode.
     */
    public int testModeTapCount = 0;
    public static LoggerState loggerState = LoggerState.LOGGER_HIDDEN;

    /**
     * The same item objects are reused on every rebuild, so summaries and enabled flags written to
     * them carry over between calls to createPreferences.
     */
    public final HashMap<Integer, PreferenceItem> prefItems = new HashMap<>();

    public MdSettings() {
        // onPreferenceChange treats types 18, 4, 19, 11 and 14 as boolean switches, and
        // onRedirectClicked handles taps on types 7, 9, 21, 23 and 25.
        prefItems.put(5, new PreferenceItem(5, R.string.change_theme_menu, 0, false));
        prefItems.put(18, new PreferenceItem(18, R.string.open_with_image_viewer_md, 0, true));
        prefItems.put(4, new PreferenceItem(4, R.string.use_office_by_default, 0, true));
        prefItems.put(21, new PreferenceItem(21, R.string.pref_start_logging, 0, false));
        prefItems.put(7, new PreferenceItem(7, R.string.sync_settings_menu, R.string.sync_settings_desc, false));
        prefItems.put(19, new PreferenceItem(19, R.string.fc_convert_files_preference, 0, true));
        prefItems.put(11, new PreferenceItem(11, R.string.push_notifications, 0, true));
        prefItems.put(14, new PreferenceItem(14, R.string.check_for_updates, 0, true));
        prefItems.put(9, new PreferenceItem(9, R.string.check_for_updates_setting, 0, false));
        prefItems.put(23, new PreferenceItem(23, R.string.fc_settings_back_up_item_text, 0, false));
        prefItems.put(25, new PreferenceItem(25, R.string.manage_subscriptions_title, 0, false));
    }

    /**
     * The order in which items are added to prefsToShow fixes the display order. A header is
     * inserted before types 5, 23, 19 and 25, and before the first type 11.
     */
    @Override
    public List<Preference> createPreferences() {
        ArrayList<Preference> allPref = new ArrayList<>();

        final List<PreferenceItem> prefsToShow = new ArrayList<>();

        // Theme color should not be shown on unsupported devices
        if (!(DeviceUtils.isKyoceraDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
            prefsToShow.add(prefItems.get(5));
            final PreferenceItem themePref = prefItems.get(5);
            int currentTheme = AppCompatDelegate.getDefaultNightMode();
            // The summary is the display name of the theme that matches the current night mode.
            themePref.summary = ThemeSettingDialogFragment.getThemeNames()[ThemeSettingDialogFragment.getCurrentSelected(currentTheme)];
        }

        prefsToShow.add(prefItems.get(18));
        final PreferenceItem useImageViewerItem = prefItems.get(18);
        boolean useImageViewer;
        // This uses the same class lock that onPreferenceChange takes when it writes these static
        // fields. If no choice has been stored, the image viewer defaults to on.
        synchronized (ImageViewerPreference.class) {
            if (ImageViewerPreference.hasStoredPreference) {
                useImageViewer = ImageViewerPreference.INSTANCE.shouldUseImageViewer;
            } else {
                useImageViewer = true;
            }
        }
        useImageViewerItem.enabled = useImageViewer;

        // The Office row needs all three conditions: FM features enabled, the offer flag set, and
        // a device that is not in TV mode.
        if (PurchaseUtils.isFmFeaturesEnabled()) {

            if (FeatureFlags.isOfferOtherProductsOnFileOpen() && !DeviceUtils.isTvMode()) {
                prefsToShow.add(prefItems.get(4));
                final PreferenceItem useOfficeItem = prefItems.get(4);
                useOfficeItem.enabled = OfficeByDefault.shouldUseOffice();
            }
        }

        prefsToShow.add(prefItems.get(23));

        prefsToShow.add(prefItems.get(19));
        final PreferenceItem convertMsPref = prefItems.get(19);
        convertMsPref.summary = ConvertSettings.getNetworkPreferenceLabel();
        // The switch is on unless the stored int is 0. A missing key reads as 1, so for example a
        // fresh install shows the switch on.
        boolean convertToMs = BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE).getInt("convert_file_setting", 1) != 0;
        convertMsPref.enabled = convertToMs;

        ((OverlayController) FeatureFlags.host).getOverlay().refreshStatus();

        prefsToShow.add(prefItems.get(11));
        final PreferenceItem pushPref = prefItems.get(11);
        pushPref.enabled = AppHelpers.isPushEnabled();

        //VERSION and UPDATE PREFS
        FeatureFlags.enableWithoutLogin();
        FeatureFlags.clearDismissedState();
        prefsToShow.add(prefItems.get(14));
        final PreferenceItem updateAutoCheckPref = prefItems.get(14);
        updateAutoCheckPref.enabled = UpdatePrefs.isAutoCheckEnabled();

        FeatureFlags.enableWithoutLogin();
        prefsToShow.add(prefItems.get(9));

        prefsToShow.add(prefItems.get(21));

        prefsToShow.add(prefItems.get(7));

        FeatureFlags.refreshAccount();

        // The subscriptions row is added only when the IAP provider id is 0.
        if (FeatureFlags.getIapProvider() == 0)
            prefsToShow.add(prefItems.get(25));

        // the "other" category title is shown only once
        boolean otherCategoryShown = false;
        for (Iterator<PreferenceItem> it = prefsToShow.iterator(); it.hasNext(); ) {
            boolean displayedTitle = false;

            PreferenceItem item = it.next();

            // The logging row is skipped while hidden. Otherwise its title resource is written to
            // minValue, which becomes the row title further down.
            if (item.type == 21) {
                if (loggerState == LoggerState.LOGGER_HIDDEN) {
                    continue;
                }
                if (loggerState == LoggerState.LOGGER_SHOWN) {
                    prefItems.get(21).minValue = R.string.pref_start_logging;
                } else {
                    prefItems.get(21).minValue = R.string.pref_stop_logging_and_send;
                }
            }

            // displayedTitle tells the row that follows that it sits directly under a header, and
            // switch rows use this to allow a divider above.
            if (item.type == 5) {
                Preference cat = new MyBlankPreference(getActivity());
                cat.setTitle(R.string.browsing_files_category);
                allPref.add(cat);
                displayedTitle = true;
            }

            if (item.type == 23) {
                Preference cat = new MyBlankPreference(getActivity());
                cat.setTitle(R.string.fc_settings_back_up_title);
                allPref.add(cat);
                displayedTitle = true;
            }

            if (item.type == 19) {
                Preference cat = new MyBlankPreference(getActivity());
                cat.setTitle(R.string.convert_files_category);
                allPref.add(cat);
                displayedTitle = true;
            }

            if (!otherCategoryShown &&
                    item.type == 11) {
                Preference cat = new MyBlankPreference(getActivity());
                cat.setTitle(R.string.other_category);
                allPref.add(cat);
                displayedTitle = true;
                otherCategoryShown = true;
            }

            if (item.type == 25) {
                Preference cat = new MyBlankPreference(getActivity());
                cat.setTitle(R.string.subscriptions_category);
                allPref.add(cat);
                displayedTitle = true;
            }

            Preference pref;
            // Rows with hasKey become switches, and their checked state is copied from
            // item.enabled.
            if (item.hasKey) {
                MySwitchButtonPreference switchPref = new MySwitchButtonPreference(getPreferenceManager().getContext(), null, null);
                pref = switchPref;
                switchPref.dividerAllowedAbove = displayedTitle;
                switchPref.setChecked(item.enabled);
            } else {
                switch (item.type) {
                    case 5: {
                        pref = new ChangeThemePreference(getPreferenceManager().getContext(), displayedTitle);
                        pref.setLayoutResource(R.layout.switch_theme_layout);
                        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                AnalyticsEvent myEvent = Analytics.createEvent("fc_theme_switched");
                                myEvent.putParam("fc_theme_switched_from", "Settings");
                                myEvent.sendMsEvent();

                                ThemeSettingDialogFragment dialog = new ThemeSettingDialogFragment();
                                dialog.show(getChildFragmentManager(), "themeSettings");
                                return true;
                            }
                        });
                        break;
                    }
                    case 7: {
                        // If the user is not logged in and no logger exists, continue drops the
                        // sync row entirely, so it is never added and its item.preference is not
                        // updated.
                        if (BaseApplication.getLoginInstance().isLoggedIn()
                                || logger != null) {
                            pref = new MyDialogPreference(getPreferenceManager().getContext(), item.type, displayedTitle);
                            break;
                        } else {
                            continue;
                        }
                    }
                    // These dialog rows carry their type, and the same types are handled in
                    // onRedirectClicked.
                    case 9:
                    case 21:
                    case 23:
                    case 25:
                        pref = new MyDialogPreference(getPreferenceManager().getContext(), item.type, displayedTitle);
                        break;
                    // Any other non-switch type falls back to a plain EditTextPreference.
                    default:
                        pref = new EditTextPreference(getActivity());
                        break;
                }

            }

            pref.setTitle(item.minValue);
            // The key is the type as a decimal string, for example 19 becomes "19", and
            // onPreferenceChange parses it back.
            pref.setKey(String.valueOf(item.type));
            // A summary resource overrides any runtime summary. Item 7 resolves its description
            // here on each build, while the others keep summaries set earlier, such as the theme
            // name or the network label.
            if (item.maxValue != 0) {
                item.summary = getActivity().getString(item.maxValue);
                pref.setSummary(item.summary);
            } else if (item.summary != null) {
                pref.setSummary(item.summary);
            }

            // The visible flag controls whether the row is enabled, not whether it is visible.
            pref.setEnabled(item.visible);
            pref.setOnPreferenceChangeListener(this);
            allPref.add(pref);
            // The row is kept on its item so that refreshItem and updatePreference can change it
            // later without a full rebuild.
            item.preference = pref;
        }

        return allPref;
    }

    @Override
    public void refreshData() {
    }

    /**
     * Passing -1 refreshes every item. Any other value refreshes one item and is ignored if the
     * type is unknown or its row was never built.
     */
    public void refreshItem(int idx) {
        if (idx == -1) {
            for (PreferenceItem item : prefItems.values()) {
                updatePreference(item);
            }
            return;
        }

        PreferenceItem item = prefItems.get(idx);
        if (item == null || item.preference == null) {
            return;
        }
        updatePreference(item);
    }

    /**
     * Copies the item's state onto its built row. Switch items are cast to TwoStatePreference, so
     * hasKey items must have been built as switch rows.
     */
    public void updatePreference(PreferenceItem item) {
        Preference pref = item.preference;
        if (pref == null)
            return;

        pref.setEnabled(item.visible);
        item.preference.setVisible(true);
        item.preference.setSummary(item.summary);
        if (item.hasKey) {
            ((TwoStatePreference) item.preference).setChecked(item.enabled);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement BrowserView, or this cast throws.
        this.host = (BrowserView) getParentFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testModeTapCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The container's background colour is restored on destroy, which needs the activity to
        // still be attached.
        getActivity().findViewById(R.id.content_container).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ms_backgroundColor));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDivider(new ColorDrawable(0));
        setDividerHeight(0);
        View list = getActivity().findViewById(R.id.list);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).setNestedScrollingEnabled(false);
        }
        // On API 24 and later, a layout request is posted to the main handler with zero delay, so
        // it runs after the current pass finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Handler handler = BaseApplication.mainHandler;
            handler.postDelayed(new RequestLayoutRunnable(view), 0L);
        }
        setDivider(null);
        setDividerHeight(0);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        // Keys are the decimal types set in createPreferences. A non-numeric key would make
        // parseInt throw NumberFormatException.
        final int prefType = Integer.parseInt(key);
        if (14 == prefType) {
            // Each switch branch first records the new state on its item through storeBooleanPref,
            // then persists it where the rest of the app reads it.
            final boolean doAutoUpdateCheck = storeBooleanPref(prefType, newValue);
            PrefsStore.setBoolean("checkForUpdatesAbstractPrefs", "isEnabled", doAutoUpdateCheck);

            // test mode for IAP
            if (++testModeTapCount > 9) {
                PrefsStore.setBoolean("filebrowser_settings","iapTestMode", true);
                Toast.makeText(getContext(), "IAP test mode activated!", Toast.LENGTH_SHORT).show();
            }
        } else if (4 == prefType) {
            final boolean useOfficeByDefault = storeBooleanPref(prefType, newValue);
            // This takes the same class lock as the reader so that the in-memory flag and the
            // has-setting marker change together. apply() writes the preference to disk
            // asynchronously.
            synchronized (OfficeByDefault.class) {
                OfficeByDefault.INSTANCE.useOffice = useOfficeByDefault;
                OfficeByDefault.hasSetting = true;
                SharedPreferences.Editor editor = BaseApplication.get()
                        .getSharedPreferences("use_office_by_default", Context.MODE_PRIVATE).edit();
                editor.putBoolean("should_use_office", useOfficeByDefault);
                editor.apply();
            }
        } else if (11 == prefType) {
            final boolean grantPushPermission = storeBooleanPref(prefType, newValue);
            if (AppHelpers.prefs == null) {
                AppHelpers.prefs = PrefsStore.getPreferences("notification_manager");
            }
            PrefsStore.putBoolean(AppHelpers.prefs, "push_notifications", grantPushPermission);
        } else if (prefType == 17) {
            final boolean enableOsFcSync = storeBooleanPref(prefType, newValue);
            PrefsStore.setBoolean("filebrowser_settings","EnableOSSyncInFC", enableOsFcSync);
        } else if (18 == prefType) {
            final boolean useImageViewerPref = storeBooleanPref(prefType, newValue);
            synchronized (ImageViewerPreference.class) {
                ImageViewerPreference.INSTANCE.shouldUseImageViewer = useImageViewerPref;
                ImageViewerPreference.hasStoredPreference = true;
                SharedPreferences.Editor editor = BaseApplication.get()
                        .getSharedPreferences("use_image_viewer_by_default", Context.MODE_PRIVATE).edit();
                editor.putBoolean("should_use_image_viewer", useImageViewerPref);
                editor.apply();
            }
        } else if (19 == prefType) {
            // The setting is stored as int 1 or 0, matching the read in createPreferences, where
            // any value other than 0 means on.
            if (storeBooleanPref(prefType, newValue)) {
                BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE).edit().putInt("convert_file_setting", 1).apply();
            } else {
                BaseApplication.get().getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE).edit().putInt("convert_file_setting", 0).apply();
            }

            PreferenceItem pref = prefItems.get(19);
            // The network label is recomputed and the row redrawn, so the new summary appears
            // immediately.
            pref.summary = ConvertSettings.getNetworkPreferenceLabel();
            refreshItem(19);
        }

        // Returning true lets the Preference accept and show the new value.
        return true;
    }

    public boolean storeBooleanPref(int prefKey, Object newValue) {
        // Anything other than a Boolean true counts as false, so null or a String gives false.
        // prefKey must be a registered type.
        boolean enable = (newValue instanceof Boolean && (Boolean) newValue);
        PreferenceItem pref = prefItems.get(prefKey);
        pref.enabled = enable;
        return enable;
    }

    @Override
    public void onThemeSelected(int themeId) {
        final PreferenceItem pref = prefItems.get(5);
        // Maps the chosen theme id to its display name, the same way createPreferences does.
        pref.summary = ThemeSettingDialogFragment.getThemeNames()[ThemeSettingDialogFragment.getCurrentSelected(themeId)];
        refreshItem(5);
    }

    @Override
    public void onRedirectClicked(int type) {
        if (type == 7) {
            // A sync request triggers an account-settings update and a forced license reload, then
            // shows a toast.
            BaseApplication.getLoginInstance().getAccountSettings().update(true, false, null);
            LicenseManager.getInstance().reloadLicense(true);
            Toast.makeText(getContext(), R.string.data_sync_started, Toast.LENGTH_SHORT).show();
        } else if (type == 9) {
            try {
                FragmentActivity activity = getActivity();
                FeatureFlags.enableWithoutLogin();
                String updatesUrl = MonetizationUtils.getUpdatesUrl(MonetizationUtils.UpdatesOrigin.Settings);
                // When the updates URL is empty, the code only asserts and nothing is opened.
                if (!TextUtils.isEmpty(updatesUrl)) {
                    FBNotificationActivity.openUri(Uri.parse(MonetizationUtils.addUtmParams(updatesUrl, "UpdateFromSettings")), activity);
                } else {
                    Debug.checkAssert(false);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.noApplications_short, Toast.LENGTH_SHORT).show();
            }
        } else if (type == 21) {
            // From SHOWN: logging starts, LogcatDumper runs on a pool thread, and the list is
            // rebuilt so the row title becomes "stop and send".
            if (loggerState == LoggerState.LOGGER_SHOWN) {
                if (loggerState != LoggerState.LOGGER_RUNNING) {
                    loggerState = LoggerState.LOGGER_RUNNING;
                    logger = PaymentLog.INSTANCE;
                    Executor ex = Executors.newCachedThreadPool();

                    ex.execute(new LogcatDumper());
                    Toast.makeText(getContext(), R.string.pref_logging_started_msg, Toast.LENGTH_SHORT).show();
                }
                loadPreferences();
            } else if (loggerState == LoggerState.LOGGER_RUNNING) {
                loggerState = LoggerState.LOGGER_SHOWN;
                if (logger != null) {
                    logger.logging = false;
                    for (int i = 0; i < 1000; i++) {
                        PaymentLog.log(i + " Flushing data to file!!! Flushing data to file!!! Flushing data to file!!! Flushing data to file!!!");
                    }
                    if (logger.logProcess != null) {
                        logger.logProcess.destroy();
                    }
                    PaymentLog logger2 = MdSettings.logger;
                    File file = logger2.logFile;
                    if ((file == null) || (!file.exists())) {
                        Toast.makeText(BaseApplication.get(), "Sorry, can't find log to send",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");

                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SoldaTra log");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "FYI");

                        Uri uri = Uri.fromFile(logger.logFile);
                        // The file URI is turned into a shareable URI, and the grant flags let the
                        // receiving app open it.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, UriOps.getShareableUri(uri, null, null));
                        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        final String title = BaseApplication.get().getString(R.string.send_log_to_support_msg);
                        final Intent chooser = Intent.createChooser(sendIntent, title);
                        // NEW_TASK is needed because the chooser is started from the application
                        // context rather than from an activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityHelper.startContextSafe(BaseApplication.get(), chooser);

                        // The log file is removed only when the JVM exits, so the receiving app
                        // can still read it in the meantime.
                        logger.logFile.deleteOnExit();

                    }
                }

                loadPreferences();

            }
        } else if (type == 23) {
            ((BrowserView)getActivity()).openLocation(FileEntry.backupUri, null, null);

        } else if (type == 25) {
            FragmentActivity activity = getActivity();

            ILogin login = BaseApplication.getLoginInstance();
            // The user counts as having subscriptions if the saved-payments preferences for the
            // current account id hold any entry.
            boolean hasSubscriptions = !PrefsStore.getSharedPreferences(LicenseManager.savedPaymentsPrefsName + login.getAccountId()).getAll().isEmpty();

            AnalyticsEvent event = Analytics.createEvent("manage_subscriptions_clicked");
            event.putParam("has_subscriptions", hasSubscriptions);
            event.sendMsEvent();

            ActivityHelper.startActivitySafe(activity, SubscriptionNotifications.buildSubscriptionsIntent(null));
        }
    }
}
