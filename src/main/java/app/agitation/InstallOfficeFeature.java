/*
 * Drives a card that sends premium users to an office app. When one of
 * KnownPackages.officePackages is installed, the button opens it; otherwise it opens the store URL
 * from FeatureFlags. installedPackage is detected again on init, refresh and each
 * getActionButtonText call. isValidForLannoVio combines a remote tag, premium status, a persisted
 * clicked flag, the in-memory dismissed flag and the start count from MonetizationUtils. onClick
 * clears the clicked flag through the companion, which writes to the same static prefs.
 */
package app.agitation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.market.KnownPackages;
import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.monetization.MonetizationFeature;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.registration2.LicenseManager;

import java.util.Objects;

import app.util.ActivityHelper;
import app.tagmanager.TagManager;
import app.features.FeatureFlags;
import prefs.PrefsStore;
import app.util2.AppUtils;

public final class InstallOfficeFeature implements LannoVioFeature {
    public static final InstallOfficeCompanion Companion;
    /**
     * Opened in the static block; class initialization fails if PrefsStore returns null, because
     * of the requireNonNull check.
     */
    public static final SharedPreferences prefs;

    /**
     * Held only in memory and set by onDismiss, so a new instance starts undismissed; while it is
     * true, isValidForLannoVio returns false.
     */
    public boolean dismissed;
    /**
     * The installed office app's package, or null when none is installed.
     */
    public String installedPackage;
    /**
     * Told that conditions are ready both when it is set and on each init; init skips the call
     * while none is set.
     */
    public MonetizationFeature.OnConditionsReadyListener conditionsListener;

    /**
     * The controller is not kept, and nothing in this class dismisses the bar through it.
     */
    @Override
    public void setLannoVioController(LannoVioData.Controller _lannoVioController) {
    }

    public void init() {
        // An installed office app selects the "open" button text and opening it in onClick. None
        // falls back to the configured store URL.
        this.installedPackage = AppUtils.getInstalledPackage(KnownPackages.officePackages);
        MonetizationFeature.OnConditionsReadyListener listener = this.conditionsListener;
        if (listener != null) {
            listener.onConditionsReady(this);
        }
    }

    @Override
    public void clean() { }

    public boolean canShow() {
        return true;
    }

    public boolean useMessageForTitle() {
        return false;
    }

    /**
     * Styles the shared card layout: it shows the icon container, puts the logo in the icon view,
     * and sets the background and button colors from resources.
     */
    public void onBindView(ViewGroup root) {
        Context context = root.getContext();
        ViewUtils.show(root.findViewById(R.id.icon_container));
        MaterialButton button = root.findViewById(R.id.action_button);

        AppCompatImageView imageView = (AppCompatImageView)root.findViewById(com.facebook.R.id.icon);
        imageView.setImageResource(R.drawable.ic_logo_os);

        root.setBackgroundColor(ContextCompat.getColor(context, com.fenlerel.soldatra.R.color.color_D9EDFF));
        button.setBackgroundColor(ContextCompat.getColor(context, com.fenlerel.soldatra.R.color.color_017AE9));
        button.setTextColor(ContextCompat.getColor(context, com.fenlerel.soldatra.R.color.white));
    }

    public void onClick() {
        String pkg = this.installedPackage;
        // launchPackage is tried only when a package was detected; if it returns false, the store
        // URL is opened instead.
        if (pkg == null || !AppUtils.launchPackage(pkg)) {
            Intent intent = AppUtils.createIntent(Uri.parse(
                    FeatureFlags.getOfficeAppUrl()));
            // FLAG_ACTIVITY_NEW_TASK is required because the start uses the application
            // context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityHelper.startContextSafe(BaseApplication.get(), intent);
        }

        // Clearing the clicked flag makes isValidForLannoVio false, so the card stops
        // appearing after one use.
        Companion.setCtaClicked(false);
    }

    public void onShow() { }

    public void featureShown(LannoVioData feature) {
    }

    public void refresh() {
        this.installedPackage = AppUtils.getInstalledPackage(KnownPackages.officePackages);
    }

    /**
     * Calls the listener at once, so a null argument is stored and then throws
     * NullPointerException.
     */
    public void setOnConditionsReadyListener(MonetizationFeature.OnConditionsReadyListener _listener) {
        this.conditionsListener = _listener;
        _listener.onConditionsReady(this);
    }

    public boolean isRunningNow() {
        return false;
    }

    /**
     * Depends only on the FeatureFlags switch; premium status and the clicked flag are checked
     * later, in isValidForLannoVio.
     */
    public boolean areConditionsReady() {
        return FeatureFlags.isAgitateEnabled();
    }

    @Override
    public void refreshFromUI() {
        refresh();
    }

    public String getActionButtonText() {
        // Refreshes first so the button text matches whether the office app is installed now.
        this.refresh();
        String text;
        if (this.installedPackage != null) {
            text = BaseApplication.getStringWithArgs(R.string.install_office_feature_cta_open,
                    BaseApplication.getStringById(R.string.office_suite_string));
        } else {
            text = BaseApplication.getStringWithArgs(R.string.install_office_feature_cta_install,
                    BaseApplication.getStringById(R.string.office_suite_string));
        }

        return text;
    }

    public CharSequence getMessage() {
        String message = BaseApplication.getStringWithArgs(R.string.install_office_feature_message,
                BaseApplication.getStringById(R.string.premium_addons_title));
        return message;
    }

    public CharSequence getTitle() {
        String title = BaseApplication.getStringById(R.string.install_office_feature_title);
        return title;
    }

    /**
     * Returns true only when the tag allows it, the user is premium, the clicked flag is set, the
     * card is not dismissed, and the start count is a positive multiple of the counter tag.
     */
    public boolean isValidForLannoVio() {
        TagManager.syncTags(false);
        if (TagManager.getBoolean("installOfficeFeatureEnabled", true)
                && LicenseManager.getInstance().isPremium()) {
            // The clicked flag defaults to false, so the card stays hidden until true has been
            // stored under this key.
            if (prefs.getBoolean("intall_office_cta_clicked", false) && !dismissed) {

                int numStarts = MonetizationUtils.getNumStarts();
                // A zero or negative start count hides the card before the counter tag is read.
                if (numStarts <= 0) {
                    return false;
                } else {
                    // Worked example with the default of 3: a start count of 3 gives 0 and 6 gives
                    // 3, both divisible, so the card shows; 4 gives 1 and 2 gives -1, so it stays
                    // hidden. A counter of zero or less always hides it.
                    int nStartsToTry = TagManager.getInt("installOfficeNumColdAppStartsCounter", 3);
                    if (nStartsToTry > 0) {
                        numStarts -= nStartsToTry;
                        if (numStarts >= 0 && numStarts % nStartsToTry == 0) {
                            return true;
                        }
                    }

                    return false;

                }
            }
        }

        return false;

    }

    public void onDismiss() {
        this.dismissed = true;
    }

    static {
        InstallOfficeCompanion companion = new InstallOfficeCompanion();
        Companion = companion;
        SharedPreferences preferences = PrefsStore.getPrefs("install_office_prefs");
        Objects.requireNonNull(preferences);
        prefs = preferences;
    }

    /**
     * Gives static access to the clicked flag in prefs; onClick uses it to clear the flag.
     */
    public static final class InstallOfficeCompanion {

        /**
         * Writes the same key that isValidForLannoVio reads, so the spelling must stay
         * identical.
         */
        public final void setCtaClicked(boolean clicked) {
            SharedPreferences preferences = prefs;
            PrefsStore.putBoolean(preferences, "intall_office_cta_clicked", clicked);
        }
    }

}
