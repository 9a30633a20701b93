package app.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.cfgmanager.ConfigLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.office.ui.FullscreenDialog;

import app.connect.login.AppConfig;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.push.ListenerRegistry;
import app.push.MessageHandler;
import app.tagmanager.TagManager;
import app.util.ActivityHelper;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import config.container.Container;

import eula.EulaUtils;

import java.util.Calendar;
import java.util.Map;

public final class AboutDialog extends FullscreenDialog
        implements
        DialogInterface.OnClickListener,
        View.OnClickListener,
        View.OnKeyListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Created and registered by addDebugControls; onStop passes it to
     * ListenerRegistry.removeHandler.
     */
    public StringConfigType configListener;

    public Activity activity;
    /**
     * Copied from MonetizationUtils.enabled at construction. Together with canOpenLinks it decides
     * whether openUrl starts a browser and which link rows styleLink keeps.
     */
    public boolean premiumAvailable;
    public boolean canOpenLinks;
    /**
     * Set once the debug controls are added, so later icon taps do not add them, start diagnostics
     * or register a listener again.
     */
    public boolean debugEnabled;

    public AboutDialog(Activity ctx) {
        super(ctx, 0);

        activity = ctx;

        setContentView(R.layout.about);

        findViewById(R.id.about_container);

        setCanceledOnTouchOutside(true);

        // show embedded dialog
        setTitle(R.string.about_menu);
        setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutDialog.this.dismiss();
            }
        });

        // styleLink reads both flags, so they must be assigned before the styleLink calls below.
        premiumAvailable = MonetizationUtils.enabled;
        canOpenLinks = VersionCompatibilityUtils.isOpenLinksEnabled() || VersionCompatibilityUtils.isOpenLinksFallbackEnabled();
        // Only these two build variants replace the layout's product name; other builds keep the
        // text from the layout.
        if (VersionCompatibilityUtils.isKddiOsBuild() || VersionCompatibilityUtils.isKddiFcBuild()) {
            TextView productTv = findViewById(R.id.product_name);
            if (productTv != null) {
                final String productName;
                // The FC check comes first, so if both variant checks are true the FC name wins.
                if (VersionCompatibilityUtils.isKddiFcBuild()) {
                    productName = BaseApplication.get().getString(R.string.app_name_fc_kddi_br);
                } else if (VersionCompatibilityUtils.isKddiOsBuild()) {
                    productName = BaseApplication.get().getString(R.string.app_name_os_kddi_br);
                } else {
                    productName = BaseApplication.get().getString(com.microsoft.onedrivesdk.R.string.app_name);
                }

                productTv.setText(productName);
            }
        }

        TextView messageTv = findViewById(R.id.about_version);
        String version;
        try {
            PackageManager pm = BaseApplication.get().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(BaseApplication.get().getPackageName(), 0);

            // The about_version string is used as a format pattern with the installed versionName
            // as its argument. If the package lookup fails, the version line is left empty.
            version = String.format(BaseApplication.get().getString(R.string.about_version), pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        messageTv.setText(version);

        FeatureFlags.checkHost();
        // This remote flag defaults to true. When it is false, both info rows are hidden.
        // Otherwise, without premium, about_info2 shows fixed text, and with premium it gets the
        // click listener that opens about_info2_url. styleLink below then styles whatever text
        // this step left.
        if (!TagManager.getBoolean("showMoreProducts", true)) {
            findViewById(R.id.about_info1).setVisibility(View.GONE);
            findViewById(R.id.about_info2).setVisibility(View.GONE);
        } else if (!premiumAvailable) {
            TextView tv = findViewById(R.id.about_info2);
            tv.setText(R.string.about_info2_about);
        } else {
            TextView tv = findViewById(R.id.about_info2);
            tv.setOnClickListener(this);
        }

        TextView aboutRegistrationTv = findViewById(R.id.about_registration);
        // The registration row is hidden in every case.
        aboutRegistrationTv.setVisibility(View.GONE);

        // Each call reads its row's current text, so the text changes above must come first.
        styleLink(R.id.rate_app);
        styleLink(R.id.libraries_used);
        styleLink(R.id.eula);
        styleLink(R.id.privacy_policy);
        styleLink(R.id.about_info2);

        //
        // Check for easter egg (hidden debug mode)
        //

        ImageView aboutIconIv = findViewById(R.id.about_icon);
        if (aboutIconIv != null) {
            aboutIconIv.setOnClickListener(new View.OnClickListener() {
                // Counts taps for this listener only and is never reset, so the tenth tap in total
                // unlocks the debug controls. In debug mode the first tap already does.
                int clickCount = 0;

                @Override
                public void onClick(View v) {
                    ++clickCount;
                    if (clickCount >= 10 || AppConfig.debugMode) {
                        if (!debugEnabled) {
                            debugEnabled = true;
                            addDebugControls(AboutDialog.this);
                        }
                    }
                }
            });
        }

        TextView authorTv = findViewById(R.id.about_copy);
        String authorString = getContext().getResources().getString(R.string.about_copy);
        authorString += Math.max(getContext().getResources().getInteger(R.integer.about_copy_default_year), Calendar.getInstance().get(Calendar.YEAR));
        authorTv.setText(authorString);
    }

    /**
     * The "refresh info" debug entry: gathers the diagnostics again into the hardware ids view.
     */
    public static void onActionClicked(final AboutDialog dialog) {
        TextView hardWareIds = dialog.findViewById(R.id.hw_id1);
        // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new DiagnosticsTask(dialog, hardWareIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reveals the hidden debug rows and wires their listeners. The debugEnabled guard in the
     * constructor makes the icon path call this at most once per dialog.
     */
    public static void addDebugControls(final AboutDialog dialog) {
        View refreshGtm = dialog.findViewById(R.id.refresh_gtm);

        ViewUtils.show2(refreshGtm);
        refreshGtm.setOnClickListener(new GtmRefreshListener());

        View refrCustomMsgsButton = dialog.findViewById(R.id.refresh_custom_msgs);
        ViewUtils.show2(refrCustomMsgsButton);
        refrCustomMsgsButton.setOnClickListener(new CustomMessageRefreshListener());

        TextView testTopicsText = dialog.findViewById(R.id.test_push_topics);
        // The label is chosen from the push test-mode state at the moment the controls are added.
        testTopicsText.setText((PushNotifications.isTestMode() ? "Unsubscribe" : "Subscribe") + " to test topics");
        ViewUtils.show2(testTopicsText);
        testTopicsText.setOnClickListener(new TestTopicsToggleListener(testTopicsText));

        // This row appears only when the banner provider id is 8 and the adMostDebug tag, false by
        // default, is set.
        boolean bannerDebug = FeatureFlags.getAdProviderFor(AdvertisingApi.AdType.BANNER) == 8 && TagManager.getBoolean("adMostDebug", false);
        if (bannerDebug) {
            TextView testAdsText = dialog.findViewById(R.id.test_ads);
            // The AdMost test screen (provider 8) has no implementation in this build (AdsManager
            // finds no AdMost logic), so the entry only shows that the debug flag is on.
            ViewUtils.show2(testAdsText);
        }

        TextView hardWareIds = dialog.findViewById(R.id.hw_id1);
        hardWareIds.setVisibility(View.VISIBLE);
        // The diagnostics task fills this view in the background; taps on the view go to
        // CopyHwIdsListener.
        new DiagnosticsTask(dialog, hardWareIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        hardWareIds.setOnClickListener(new CopyHwIdsListener(dialog, hardWareIds));

        // Boolean.valueOf is true only for the string "true" in any letter case. A missing key
        // uses "false", which keeps the IAP prefix row hidden.
        boolean testMode = Boolean.valueOf(AppConfig.getString("iap.testMode", "false"));
        if (testMode) {
            View testIapText = dialog.findViewById(R.id.test_iap_prefixes);
            ViewUtils.show2(testIapText);
            testIapText.setOnClickListener(new OpenDialogListener(dialog));
        }

        View refreshInfo = dialog.findViewById(R.id.refresh_info);
        ViewUtils.show2(refreshInfo);
        refreshInfo.setOnClickListener(new ActionClickListener(dialog));

        // A new handler is registered each time this runs; onStop removes the one held in
        // configListener.
        dialog.configListener = new StringConfigType();
        ListenerRegistry.addHandler(dialog.configListener);

        Container container;

        // Turns on WebView debugging for the whole process, in debug mode only. Nothing here turns it off.
        if (AppConfig.debugMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (AppConfig.debugMode) {
            container = ConfigLoader.config;
            // The read lock covers the whole iteration. The finally block releases it even if
            // logging or the unchecked cast of valueCache throws.
            container.lock.readLock().lock();
            try {
                StringBuilder sb = new StringBuilder("Data Layer dump:\n");
                for (Map.Entry<String, String> entry : ((Map<String, String>) container.valueCache).entrySet()) {
                    sb.append(entry.getKey());
                    sb.append(" = ");
                    sb.append(entry.getValue());
                    sb.append("\n");
                }
                DebugLog.logLine(-1, "ConfigManager", sb.toString());
            } finally {
                container.lock.readLock().unlock();
            }
        }

        if (AppConfig.debugMode) {
            container = ConfigLoader.config;
            container.lock.readLock().lock();
            try {
                DebugLog.logLine(-1, "ConfigManager", "Start config dump");
                for (String key : container.variables.keySet()) {
                    // Each key is passed to container.resolve with two null arguments, and the
                    // resolved value is logged rather than the raw variable.
                    DebugLog.logLine(-1, "ConfigManager", key + " = " + container.resolve(key, null, null));
                }
                DebugLog.logLine(-1, "ConfigManager", "End config dump");
            } finally {
                container.lock.readLock().unlock();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // BUTTON1 is the older constant with the same value as BUTTON_POSITIVE. Only the positive
        // button dismisses; other buttons leave the dialog open.
        if (i == DialogInterface.BUTTON1) {
            dismiss();
        }
    }

    @Override
    public final void onStop() {
        // Undoes the registration made in addDebugControls before the superclass stop runs.
        ListenerRegistry.removeHandler(configListener);
        super.onStop();
    }

    public final void openUrl(String url) {
        // Either flag allows opening. Otherwise the user sees a short toast and no activity
        // starts.
        if (premiumAvailable || canOpenLinks) {
            Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ActivityHelper.startActivitySafe(activity, openURL);
        } else {
            ActivityHelper.showToast(R.string.unable_to_open_url_short);
        }
    }

    public final void styleLink(int linkId) {
        TextView styledLink = findViewById(linkId);
        String text = styledLink.getText().toString();

        final Spanned spanned;
        // Only text that contains "<a href=" after its first character counts as embedded links,
        // and LinkMovementMethod then makes those anchors tappable. Any other text is underlined
        // as a whole, and its taps go to onClick(View).
        boolean replacedLink = text.indexOf("<a href=") > 0;
        if (replacedLink) {
            styledLink.setMovementMethod(LinkMovementMethod.getInstance());
            spanned = Html.fromHtml(text);
        } else {
            spanned = Html.fromHtml("<u>" + text + "</u>");
            styledLink.setOnClickListener(this);
        }

        styledLink.setText(spanned);

        // The rate row is hidden when no rate dialog is available, though it keeps its click
        // listener.
        if (linkId == R.id.rate_app && !RateDialogManager.isRateDialogAvailable()) {
            styledLink.setVisibility(View.GONE);
        }

        if (linkId == R.id.eula) {
            // The EULA row stays if either flag is set, but the privacy row below needs
            // premiumAvailable alone.
            if (!premiumAvailable && !canOpenLinks) {
                styledLink.setVisibility(View.GONE);
            } else {
                FeatureFlags.checkHost();
            }
        }

        if (linkId == R.id.privacy_policy) {
            if (premiumAvailable) {
                FeatureFlags.checkHost();
            } else {
                styledLink.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.about_info2) {
            openUrl(activity.getString(R.string.about_info2_url));
        } else if (view.getId() == R.id.rate_app) {

            try {
                // An IllegalStateException from rating is swallowed, so the tap then has no
                // visible effect.
                RateDialogManager.rateApp(activity);
            } catch (IllegalStateException e) {
                // ignore: Unable to rate application.
            }

        } else if (view.getId() == R.id.libraries_used) {
            BaseApplication.get().getResources().getConfiguration().locale.getLanguage();
            DialogUtils.showDialog(new LibrariesDialog(activity));
        } else if (view.getId() == R.id.eula) {
            openUrl(EulaUtils.getTermsUrl());
        } else if (view.getId() == R.id.privacy_policy) {
            openUrl(EulaUtils.getPrivacyUrl());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only Enter dismisses and consumes the event; returning false leaves other keys to
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        dismiss();
        return true;
    }

    public static final class StringConfigType implements MessageHandler<String> {
        @Override
        public int getPriority() {
            return 1000000000;
        }

        @Override
        public Class<String> loadClass(String event) {
            return String.class;
        }

        @Override
        public boolean verify(Object message, com.android.billingclient.api.f0_2 billingClient) {
            // The cast throws ClassCastException for a non-String message; every String message
            // gets false.
            String event = (String) message;
            return false;
        }
    }
}
