/*
 * Fullscreen debug dialog that checks, for every test channel and promo pair, whether the in-app
 * configuration loaded through ConfigLoader.loadInAppConfig matches the one from the server, and
 * shows the resulting log. The constructor saves the current channel, license and trial values,
 * then starts RegistrationCheckTask, which overwrites those TagManager values for each pair. The
 * task and the dialog share the static views and saved values. saveSettings writes the saved
 * values back when the task finishes and again when the dialog stops, after which the process
 * exits.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerel.android.PurchaseTestData;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.registration2.ConfigLoader;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.premium.config.InAppConfig;
import app.concurrent.ResultTask;
import app.features.FeatureFlags;
import app.network.NetworkUtils;
import app.tagmanager.TagManager;
import app.util2.StringUtils;

// Dialog that compares the in-app configuration loaded from the server
// with the one retrieved from GTM
public final class IapsDialog extends FullscreenDialog
{
    /**
     * Static so the nested task can reach them; set by the constructor, so setLoading does nothing
     * before a dialog has been built.
     */
    public static TextView statusView = null;
    public static ProgressBar progressBar = null;

    public IapsDialog(Context context)
    {
        super(context, 0);

        setContentView(R.layout.iaps_dlg);
        setCanceledOnTouchOutside(true); // outside touch activate
        setTitle("IAPS");

        setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);

        statusView = findViewById(R.id.iaps);
        progressBar = findViewById(R.id.pbar);

        // dismiss does not return from the constructor, so the lines below still run.
        if (statusView == null || progressBar == null)
        {
            // just in case ...
            dismiss();
        }

        if (!NetworkUtils.isNetworkOnline())
        {
            statusView.setText(R.string.no_internet_connection_msg);
        }

        // remember the current settings, to restore them on dialog close
        channel = FeatureFlags.getSettingsUrl();
        license = TagManager.getStringOrEmpty("license");
        trialFlag = TagManager.getStringOrEmpty("isTrial");

        try
        {
            new RegistrationCheckTask().execute((Void) null);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Swaps visibility between the spinner and the status text.
     */
    public static void setLoading(boolean isLoading)
    {
        if (statusView == null || progressBar == null)
        {
            return;
        }

        if (isLoading)
        {
            ViewUtils.hideGone(statusView);
            ViewUtils.show2(progressBar);
        }
        else
        {
            ViewUtils.hideGone(progressBar);
            ViewUtils.show2(statusView);
        }
    }

    public static String channel;
    public static String license;
    public static String trialFlag;

    /**
     * Restores only non-empty saved values, so a key that was empty keeps the last test value;
     * promo is cleared in every case.
     */
    public static void saveSettings()
    {
        if (!TextUtils.isEmpty(channel))
        {
            TagManager.putValue("channel", channel);
        }

        if (!TextUtils.isEmpty(license))
        {
            TagManager.putValue("license", license);
        }

        if (!TextUtils.isEmpty(trialFlag))
        {
            TagManager.putValue("isTrial", trialFlag);
        }

        TagManager.putValue("promo", "");
    }

    // Compare configurations:
    // - from backend: use ConfigLoader.loadInAppConfigFromServer(purchaseInfo)
    // - from GTM: use ConfigLoader.loadInAppConfig(purchaseInfo)
    public static final class RegistrationCheckTask extends ResultTask
    {
        public String log = "";

        @Override
        public final Object compute()
        {
            String[] channels = PurchaseTestData.channels;
            String[] promos = PurchaseTestData.promos;
            int foundIssues = 0;

            // Compares every channel with every promo of the test data.
            for (int channelIndex = 0; channelIndex < channels.length; channelIndex++)
            {
                String currentChannel = channels[channelIndex];
                for (int promoIndex = 0; promoIndex < promos.length; promoIndex++)
                {
                    String promo = promos[promoIndex];
                    // Each pair is checked as a free, non-trial license, e.g. 3 channels and 4
                    // promos give 12 comparisons.
                    InAppPurchaseApi.SubscriptionPriceRequest purchaseInfo = new InAppPurchaseApi.SubscriptionPriceRequest();
                    purchaseInfo.channel = currentChannel;
                    purchaseInfo.licenseLevel = "free";
                    purchaseInfo.promoName = promo;
                    purchaseInfo.isTrial = false;

                    // The request's channel, license and trial values are also written to
                    // TagManager before the TagManager-side load.
                    if (!TextUtils.isEmpty(purchaseInfo.channel))
                    {
                        TagManager.putValue("channel", purchaseInfo.channel);
                    }

                    if (!TextUtils.isEmpty(purchaseInfo.licenseLevel))
                    {
                        TagManager.putValue("license", purchaseInfo.licenseLevel);
                    }

                    TagManager.putValue("isTrial", purchaseInfo.isTrial);

                    InAppConfig resultGTM = ConfigLoader.loadInAppConfig(purchaseInfo);
                    resultGTM.purchaseInfo = purchaseInfo;

                    // A server failure is only printed and leaves resultWEB null, which never
                    // equals resultGTM and so counts as an issue.
                    InAppConfig resultWEB = null;
                    try
                    {
                        resultWEB = ConfigLoader.loadInAppConfigFromServer(purchaseInfo);
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }

                    if (!resultGTM.equals(resultWEB))
                    {
                        foundIssues++;

                        log += StringUtils.joinLines(" - resultGTM" + resultGTM.toString());
                        log += StringUtils.joinLines(" - resultWEB=" + resultWEB);
                        log += StringUtils.joinLines("************************************************************\n");
                    }
                }
            }

            int status = foundIssues + 0;
            // Ends with NOK and the mismatch count, e.g. NOK: 2, or with OK when every pair
            // matched.
            log += (status > 0) ? StringUtils.joinLines("**************************** NOK: " + String.valueOf(status) + " ****************************\n") : "**************************** OK ****************************\n";
            return log;
        }

        @Override
        public final void onPreExecute()
        {
            setLoading(true);
        }

        @Override
        public final void onPostExecute(Object o)
        {
            // Restores the saved settings once the results are shown, undoing the per-pair writes.
            setLoading(false);
            if (statusView != null)
            {
                statusView.setText((String) o);
            }
            saveSettings();
        }
    }

    @Override
    public final void onStop()
    {
        saveSettings();

        // Stopping the dialog restores the settings and then terminates the whole process.
        System.exit(0);
    }
}
