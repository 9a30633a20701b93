/*
 * Drives a one-time invite popup. onShow launches InviteFriendsDialogFragment directly from the
 * controller's activity, so the card getters return null and onBindView does nothing.
 * isValidForLannoVio is forced by a debug setting; otherwise it needs dialog_shown unset, a
 * free-tier user, the upgrade flag in the drive-space prefs, and monetization disabled. Both
 * onShow and onDismiss set dialog_shown, and InviteFriendsCard reads it to choose its dialog
 * source.
 */
package app.agitation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.InviteFriendsDialogFragment;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.monetization.MonetizationFeature;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import settings.DebugSettings;
import app.drawer.GalreZoCache;
import prefs.PrefsStore;

public final class InviteFriendsDialogFeature implements LannoVioFeature {
    public static final InviteDialogCompanion Companion;

    /**
     * Shared with InviteFriendsCard, which reads dialog_shown from it.
     */
    public static final SharedPreferences prefs = PrefsStore.getPrefs("invite_friends_prefs");

    /**
     * Kept so onShow can reach the LannoVio activity; it is null until the controller is set.
     */
    public LannoVioData.Controller lannoVioController;
    public MonetizationFeature.OnConditionsReadyListener conditionsListener;

    @Override
    public void setLannoVioController(LannoVioData.Controller lannoVioController) {
        this.lannoVioController = lannoVioController;
    }

    public void init() {
        MonetizationFeature.OnConditionsReadyListener listener = this.conditionsListener;
        if (listener != null) {
            listener.onConditionsReady(this);
        }
    }

    @Override
    public void clean() { }

    public boolean isRunningNow() {
        return false;
    }

    /**
     * Returns false unconditionally, unlike InstallOfficeFeature and BaseAgitationCard.
     */
    public boolean canShow() {
        return false;
    }

    public boolean useMessageForTitle() {
        return true;
    }

    public void onBindView(ViewGroup root) {
    }

    public void onClick() { }

    /**
     * Writes the same flag as onShow, so dismissing also ends validity unless the debug setting
     * forces it.
     */
    public void onDismiss() {
        prefs.edit().putBoolean("dialog_shown", true).apply();
    }

    public void onShow() {
        AppCompatActivity activity = null;
        if (this.lannoVioController != null) {
            Activity host = ((LannoVio) this.lannoVioController).activity;
            activity = host instanceof AppCompatActivity ? (AppCompatActivity) host : null;
        }

        // With no controller, or a host that is not an AppCompatActivity, only the assertion runs
        // and the flag stays unset, so the popup remains valid.
        if (activity == null) {
            Debug.assertNow();
        } else {
            // Stored before the launch, so the popup counts as shown once this line runs.
            prefs.edit().putBoolean("dialog_shown", true).apply();
            InviteFriendsDialogFragment.Companion.launchInvite(activity, InviteFriendsDialogFragment.OpenedFrom.Popup);
        }
    }

    public void featureShown(LannoVioData feature) {
    }

    public void refresh() { }

    /**
     * Notifies the listener at once, so a null argument is stored and then throws
     * NullPointerException.
     */
    public void setOnConditionsReadyListener(MonetizationFeature.OnConditionsReadyListener listener) {
        this.conditionsListener = listener;
        listener.onConditionsReady(this);
    }

    /**
     * A debug setting forces it. Otherwise the popup is shown only once, and only when the user is
     * on the free tier, the 5 GB to 20 GB upgrade flag is set and monetization is disabled. (The
     * other version also compared two package getters that exist in no version here; that test
     * is left out.)
     */
    public boolean isValidForLannoVio() {
        // The debug setting wins even after dialog_shown is set.
        if (DebugSettings.getBoolean("forceInvitesDialog", false)) {
            return true;
        } else {
            if (!prefs.getBoolean("dialog_shown", false)) {
                boolean upgradedTo20Gb = false;
                // Only free-tier users read the upgrade flag; for others it stays false and the
                // method returns false.
                if (LicenseManager.getInstance().pricingPlan.licenseLevel == LicenseLevel.free) {
                    // Read while holding the GalreZoCache class lock, so it is serialized with
                    // other code synchronizing on that class.
                    synchronized (GalreZoCache.class) {
                        upgradedTo20Gb = PrefsStore.getPrefs("drive-space").getBoolean("upgraded_5gb_to_20gb", false);
                    }
                }

                if (upgradedTo20Gb) {
                    boolean show;
                    // Shown only while MonetizationUtils.enabled is false.
                    if (!MonetizationUtils.enabled) {
                        show = true;
                    } else {
                        show = false;
                    }

                    if (show) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Always true; validity is decided entirely in isValidForLannoVio.
     */
    public boolean areConditionsReady() {
        return true;
    }

    @Override
    public void refreshFromUI() { }

    /**
     * Button text, message and title are null because the popup shows the dialog fragment instead
     * of binding a card view.
     */
    @Override
    public String getActionButtonText() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    static {
        InviteDialogCompanion companion = new InviteDialogCompanion();
        Companion = companion;
    }

    public static final class InviteDialogCompanion {
    }
}
