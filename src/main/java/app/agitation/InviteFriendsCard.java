/*
 * Defines an invite-friends card on top of GoPremiumMDCardsFeature. It is eligible for free-tier
 * users whose total storage equals one fixed byte count. It is time to show only when an invite
 * link tag is set and the configured timeout has passed since the time stored by markShown.
 * onClick stores that time, opens InviteFriendsDialogFragment with a source picked from
 * InviteFriendsDialogFeature's dialog_shown flag, then dismisses the bar through the controller. A
 * debug setting can force validity.
 */
package app.agitation;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.ViewGroup;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.InviteFriendsDialogFragment;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.GoPremiumMDCardsFeature;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import app.util.FileUtils2;
import app.tagmanager.TagManager;
import settings.DebugSettings;
import app.drawer.GalreZoCache;
import prefs.PrefsStore;
import storage.StorageSpaceInfo;

public final class InviteFriendsCard extends GoPremiumMDCardsFeature {
    public static final InviteCardCompanion Companion;

    public final GoPremiumMDCardsFeature.PremiumCardInfo getCardInfo() {
        return PremiumCardInfo.CARD_INVITE_FRIENDS;
    }

    public boolean isValidForLannoVio() {
        // The debug flag is read first and, when true, skips the superclass check entirely.
        return DebugSettings.getBoolean("forceInvitesCard", false) || super.isValidForLannoVio();
    }

    public boolean isEligible() {
        if (LicenseManager.getInstance().pricingPlan.licenseLevel == LicenseLevel.free) {
            // The storage total comes from GalreZoCache when it returns info, and from the pricing
            // plan otherwise.
            StorageSpaceInfo spaceInfo = GalreZoCache.queryStorageSpace("invites_card");
            long totalBytes;
            if (spaceInfo != null) {
                totalBytes = spaceInfo.totalBytes;
            } else {
                totalBytes = LicenseManager.getInstance().pricingPlan.storage;
            }

            // Exact match only, against the same byte count that bindView formats; any other
            // total, larger or smaller, makes the user ineligible.
            if (totalBytes == 21474836480L) {
                return true;
            }
        }

        return false;
    }

    public boolean isTimeToShow() {
        // A missing or empty invite link tag hides the card whatever the timeout.
        boolean show = !TextUtils.isEmpty(TagManager.getStringOrDefault("inviteFriendsDynamicLink", ""));
        if (!show) {
            return false;
        } else {
            float timeoutDays = TagManager.getFloat("premium-card-20gb-storage-timeout", 3.0F);
            // Timeout rules: -1 hides the card, 0 shows it at every check, and any other value is
            // a number of days.
            if (timeoutDays == -1.0F) {
                return false;
            } else {
                boolean noTimeout;
                if (timeoutDays == 0.0F) {
                    noTimeout = true;
                } else {
                    noTimeout = false;
                }

                if (noTimeout) {
                    return true;
                } else {
                    // Zero means no time has been stored yet, so the first check shows the card.
                    if (prefs.getLong("inviteFriendsCardShownTime", 0L) == 0L) {
                        return true;
                    } else {
                        long now = System.currentTimeMillis();
                        long shownTime = prefs.getLong("inviteFriendsCardShownTime", 0L);
                        // The elapsed milliseconds are compared as a float against days times one
                        // day in ms. With the default of 3 the threshold is 259200000, so a click
                        // 2 days ago (172800000) keeps the card hidden and one 4 days ago shows
                        // it.
                        return !(now - shownTime < timeoutDays * (float) 86400000);
                    }
                }
            }
        }
    }

    public boolean isDismissedOnce() {
        return prefs.getBoolean("inviteCardDismissedOnce", false);
    }

    public void setDismissedOnce() {
        PrefsStore.putBoolean(prefs, "inviteCardDismissedOnce", true);
    }

    /**
     * Called from onClick here, so the stored shown time is the time of the last click.
     */
    public void markShown() {
        PrefsStore.putLong(prefs, "inviteFriendsCardShownTime", System.currentTimeMillis());
    }

    public void onShow() { }

    public boolean isDismissEnabled() {
        return TagManager.getBoolean("premium-card-20gb-storage-dismiss-enable", true);
    }

    /**
     * The translated message must contain fileSizeStr, whose first match is bolded; if it is
     * absent, start is -1 and setSpan rejects the range.
     */
    public void bindView(ViewGroup root) {
        String fileSizeStr = FileUtils2.formatFileSize(21474836480L, 0, false);
        SpannableString message = new SpannableString(BaseApplication.getStringWithArgs(R.string.md_invite_friends_card_msg_v2, fileSizeStr));
        int start = kotlin.text.StringsKt.indexOf(message, fileSizeStr, 0, false);
        int end = fileSizeStr.length() + start;
        message.setSpan(new StyleSpan(Typeface.BOLD), start, end, 33);
        AppCompatTextView messageView = (AppCompatTextView)root.findViewById(com.facebook.R.id.message);
        messageView.setText(message);
    }

    public void onClick() {
        // Stored before the activity check, so the timeout restarts even when no dialog opens.
        this.markShown();
        Activity activity = null;
        if (this.controller != null) {
            activity = ((LannoVio) this.controller).activity;
        }

        if (!(activity instanceof AppCompatActivity)) {
            // With no controller or a non-AppCompat activity, only the assertion runs: no dialog
            // opens and the bar is not dismissed.
            Debug.assertNow();
        } else {
            // The dialog was already shown after a 5 GB to 20 GB storage upgrade
            // (The other version also compared two package getters that exist in no version here.)
            boolean showAt5To20Upgrade = InviteFriendsDialogFeature.prefs.getBoolean("dialog_shown", false);

            // Card5To20GbUpgrade when the popup feature has already set its flag, otherwise
            // DefaultCard.
            InviteFriendsDialogFragment.OpenedFrom source = showAt5To20Upgrade ? InviteFriendsDialogFragment.OpenedFrom.Card5To20GbUpgrade : InviteFriendsDialogFragment.OpenedFrom.DefaultCard;
            InviteFriendsDialogFragment.Companion.launchInvite((AppCompatActivity) activity, source);
            LannoVioData.Controller controller = this.controller;
            if (controller != null) {
                ((LannoVio) controller).dismiss();
            }

        }
    }

    static {
        InviteCardCompanion companion = new InviteCardCompanion();
        Companion = companion;
    }

    public static final class InviteCardCompanion {
    }
}
