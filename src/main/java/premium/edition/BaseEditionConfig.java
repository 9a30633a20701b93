/*
 * Supplies the behaviour shared by the edition configurations. Subclasses supply the channel id,
 * overlay name and installer-store check, and this class derives channel state, trial length and
 * premium settings from them and from remote tag values. Trial length and the premium features
 * string are read live from TagManager once it is initialized, and otherwise from its cache
 * preferences. They are written back to that cache only when both LicenseManager and TagManager
 * are initialized. Store links default to fixed market URLs. The lifecycle hooks are empty:
 * onStartup and resetCachedState can still be overridden, and the rest are final.
 */
package premium.edition;

import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.LicenseManager;

import app.log.DebugLog;
import app.tagmanager.ChannelTagTask;
import app.tagmanager.TagManager;

import prefs.PrefsStore;

public abstract class BaseEditionConfig implements EditionConfig {

    @Override
    public int getEditionType() {
        // Edition type 1 is the default; SamsungEditionConfig overrides it with 2.
        return 1;
    }

    @Override
    public final String getChannel() {
        return getChannelId();
    }

    @Override
    public final boolean isChannelDisabled() {
        // A channel counts as enabled unless enable_channel_preference holds false under
        // enable_channel_<id>, e.g. enable_channel_soldatra_generic. A failure while reading is
        // reported through Debug and leaves the channel enabled.
        String channelId = getChannelId();
        boolean disabled = false;

        try {
            disabled = !PrefsStore.getPrefs("enable_channel_preference").getBoolean("enable_channel_" + channelId, true);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }

        return disabled;
    }

    @Override
    public final boolean isForcedPremium() {
        return TagManager.getBooleanCached("forcedPremium");
    }

    @Override
    public final int getTrialPeriod() {
        DebugLog.logLine(-1, "MSTagManager", "getIntCached newTmInit" + TagManager.initialized);
        // When TagManager is initialized, its trialPeriod string goes to parseInt. Before that,
        // null is passed in its place. Either way the cached int, or 7 when none is cached, is the
        // fallback.
        int trialPeriod = TagManager.parseInt(TagManager.initialized ? TagManager.getStringOrEmpty("trialPeriod") : null,
                TagManager.cache.getInt("trialPeriod", 7));
        //Cache the value
        if (LicenseManager.isInitialized() && TagManager.initialized) {
            // Writing back only once both managers are ready lets later calls made before
            // initialization see the last value read here.
            PrefsStore.putInt(TagManager.cache, "trialPeriod", trialPeriod);
        }
        return trialPeriod;
    }

    /**
     * The editions of this app are free: none carries a licence of its own.
     */
    @Override
    public boolean isLicenseValid() {
        return false;
    }

    /**
     * Only an edition with a licence can have it limited to a trial.
     */
    @Override
    public boolean isPremiumBlocked() {
        // Since isLicenseValid returns false here, this stays false unless a subclass overrides
        // isLicenseValid.
        return isLicenseValid() && isTrialVersion();
    }

    @Override
    public final boolean isTrialVersion() {
        return TagManager.getBooleanCached("trialVersion");
    }

    @Override
    public String getOfficeStoreUrl() {
        return "market://details?id=com.fenlerel.office&referrer=utm_source%%3Dmobidrive";
    }

    @Override
    public String getSoldatraStoreUrl() {
        return "market://details?id=com.fenlerel.soldatra&referrer=utm_source%3D{UTM_SOURCE}%26utm_campaign%3D{UTM_CAMPAIGN}";
    }

    @Override
    public String getAquaMailStoreUrl() {
        return "market://details?id=org.kman.AquaMail&referrer=utm_source%%3DSoldaTra%%26utm_medium%%3DessentialApps";
    }

    @Override
    public String getUbReaderStoreUrl() {
        return "market://details?id=com.fenlerel.ubreader_west&referrer=utm_source%%3Dmobidrive";
    }

    @Override
    public String getMobiscannerStoreUrl() {
        return "market://details?id=com.fenlerel.mobiscanner&referrer=utm_source%%3Dmobidrive";
    }

    @Override
    public void onStartup() {
    }

    @Override
    public void resetCachedState() {
    }

    @Override
    public final void refreshStatus() {
        String channelId = getChannelId();
        // Queues a ChannelTagTask for this edition's channel id to run once TagManager is ready;
        // the second argument is null.
        TagManager.runWhenReady(
                new ChannelTagTask(channelId),
                null
        );
    }

    @Override
    public final String getPremiumFeatures() {
        DebugLog.logLine(-1, "MSTagManager", "getStringCached newTmInit" + TagManager.initialized);
        String link;
        // The remote value is used only if TagManager is initialized and it is non-empty.
        // Otherwise the cached premiumFeatures string is used, or {'MDP-A':'yes'} when nothing is
        // cached.
        if (TagManager.initialized)
            link = TagManager.getStringOrEmpty("premiumFeatures");
        else
            link = null;
        if (TextUtils.isEmpty(link))
            link = TagManager.cache.getString("premiumFeatures", "{'MDP-A':'yes'}");
        //Cache the value
        if (LicenseManager.isInitialized() && TagManager.initialized)
            PrefsStore.putString(TagManager.cache, "premiumFeatures", link);
        return link;
    }

    @Override
    public String getFacebookGroupUrl() {
        return "https://www.facebook.com/groups/506165379987125/about/";
    }

    @Override
    public final void onAccountChanged() {
    }

    @Override
    public final void onSignedIn() {
    }

    @Override
    public final void onSignedOut() {
    }

    @Override
    public final void onSubscriptionChanged() {
    }

    @Override
    public final void onLicenseChecked() {
    }

    @Override
    public final void onTrialStarted() {
    }

    @Override
    public final void onLicenseExpired() {
    }

    @Override
    public final void onUpgradeStarted() {
    }

    @Override
    public final void onUpgradeFinished() {
    }

    @Override
    public final void onPurchaseStarted() {
    }

    @Override
    public final void onConfigRefreshed() {
    }

    @Override
    public final void onForegrounded() {
    }

    @Override
    public final void onBackgrounded() {
    }

    @Override
    public final void onAppResumed() {
    }

    @Override
    public final void onShutdown() {
    }

    @Override
    public final void onNotificationShown() {
    }

    @Override
    public final void onNotificationDismissed() {
    }
}
