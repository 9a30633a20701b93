/*
 * Defines the premium upsell dialog variants, each holding resolved colors, string and drawable
 * resource ids, and two URI suffix strings, one for "now" and one for "trial". Colors are resolved
 * through ContextCompat.getColor against BaseApplication.get() while the enum class initializes,
 * so the application instance must exist before any constant is first touched. Every constant
 * except the OneDrive for Business one uses the seven-argument constructor, which fills in default
 * close and action button colors and then delegates to the ten-argument constructor.
 * isPremiumUriSuffix tests a string, ignoring case, against both suffixes of every constant.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fenlerel.soldatra.R;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.BaseApplication;

public enum GoPremiumDialog$Type {

    /**
     * Seven-argument form, in order: background color, title string, title and message text color,
     * message string, artwork drawable, "now" suffix, "trial" suffix; the remaining three colors
     * come from the short constructor's defaults.
     */
    GO_PREMIUM_FC_POPUP_RECYCLE_BIN(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_dark_blue),
            R.string.fc_premium_feature_recycle_bin,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_recycle_bin_descr_v3,
            R.drawable.premium_card_bin,
            "TRASH_BIN_NOW",
            "TRASH_BIN_TRIAL"),
    GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_light_blue),
            R.string.fc_premium_feature_storage_analyzer,
            ContextCompat.getColor(BaseApplication.get(), R.color.black),
            R.string.fc_premium_feature_storage_analyzer_v3,
            R.drawable.premium_card_analyzer,
            "STORAGE_INFO_NOW",
            "STORAGE_INFO_TRIAL"),
    GO_PREMIUM_FC_POPUP_CONVERT_FILES(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_orange),
            R.string.fc_premium_feature_convert,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_conv_files_descr_v2,
            R.drawable.premium_card_machine,
            "CONVERT_FILES_NOW",
            "CONVERT_FILES_TRIAL"),
    GO_PREMIUM_FC_POPUP_SECURE_MODE(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_dark_green),
            R.string.secure_mode,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_secure_mode_descr_v2,
            R.drawable.vault_artwork,
            "SECURE_MODE_NOW",
            "SECURE_MODE_TRIAL"),
    GO_PREMIUM_FC_POPUP_VAULT(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_popup_lagoon_blue),
            R.string.fc_vault_title,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_vault_descr_v2,
            R.drawable.vault_artwork_semidark,
            "VAULT_NOW",
            "VAULT_TRIAL"),
    /**
     * The one constant using the full constructor, because its light background needs a dark close
     * button and a colored action button instead of the white-on-black defaults; the argument
     * order is background, close button, title, text color, message, action background, action
     * text, image, then the two suffixes.
     */
    GO_PREMIUM_FC_POPUP_ONEDRIVE_FOR_BUSINESS(
            ContextCompat.getColor(BaseApplication.get(), R.color.color_e9f8ff),
            ContextCompat.getColor(BaseApplication.get(), R.color.color_212121),
            R.string.onedrive_biz,
            ContextCompat.getColor(BaseApplication.get(), R.color.color_212121),
            R.string.fc_premium_feature_onedrive_for_business_description_card,
            ContextCompat.getColor(BaseApplication.get(), R.color.color_0364b8),
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.drawable.ic_onedrive_logo,
            "ONEDRIVE_FOR_BUSINESS_NOW",
            "ONEDRIVE_FOR_BUSINESS_TRIAL"),
    GO_PREMIUM_FC_POPUP_HIDDEN_DATA(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_popup_dark_green),
            R.string.fc_premium_dialog_hidden_files_title,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_hidden_files_descr_v2,
            R.drawable.premium_card_hidden,
            "HIDDEN_FILES_FOLDERS_NOW",
            "HIDDEN_FILES_FOLDERS_TRIAL"),
    GO_PREMIUM_FC_POPUP_FAVORITES(
            ContextCompat.getColor(BaseApplication.get(), R.color.fb_go_premium_card_purple),
            R.string.favorites,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_favorites_descr_v2,
            R.drawable.premium_card_favs,
            "BOOKMARKS_NOW",
            "BOOKMARKS_TRIAL"),
    GO_PREMIUM_FC_POPUP_MUSIC_PLAYER(
            ContextCompat.getColor(BaseApplication.get(), R.color.fc_go_premium_popup_music_player_background),
            R.string.music_player_notification_channel,
            ContextCompat.getColor(BaseApplication.get(), R.color.white),
            R.string.fc_premium_dialog_music_player_msg_v2,
            R.drawable.music_player_pop_up,
            "MUSIC_PLAYER_NOW",
            "MUSIC_PLAYER_TRIAL");

    /**
     * Already-resolved ARGB values rather than color resource ids, fixed once when the class
     * loads.
     */
    private final
    @ColorInt
    int backgroundColor;

    /**
     * White unless a constant passes its own value, as only the OneDrive for Business constant
     * does.
     */
    private final
    @ColorInt
    int closeBtnColor;

    private final
    @StringRes
    int titleTextRes;

    /**
     * One color shared by the title and the message text.
     */
    private final
    @ColorInt
    int textColor;

    private final
    @StringRes
    int messageTextRes;

    /**
     * Defaults to white in the short constructor; with the black default for actionBtnTextColor
     * below, the action button is black text on white unless overridden.
     */
    private final
    @ColorInt
    int actionBtnBackground;

    private final
    @ColorInt
    int actionBtnTextColor;

    private final
    @DrawableRes
    int imageRes;

    /**
     * Paired with uriSuffixTrial; both strings are what isPremiumUriSuffix compares incoming
     * suffixes against.
     */
    private final String uriSuffixNow;

    private final String uriSuffixTrial;

    /**
     * Abbreviated parameter names map to title string, text color, message string and image
     * drawable, matching the full constructor's fields.
     */
    GoPremiumDialog$Type(
            @ColorInt int bgColor,
            @StringRes int tTR,
            @ColorInt int tc,
            @StringRes int mTR,
            @DrawableRes int iR,
            String uriSuffixNow,
            String uriSuffixTrial) {
        // Inserts the defaults at their positions: white close button in second place, white
        // action background and black action text in sixth and seventh, with the caller's values
        // kept in their original order around them.
        this(bgColor, ContextCompat.getColor(BaseApplication.get(), R.color.white), tTR, tc, mTR, ContextCompat.getColor(BaseApplication.get(), R.color.white), ContextCompat.getColor(BaseApplication.get(), R.color.black), iR, uriSuffixNow, uriSuffixTrial);
    }

    /**
     * Stores each argument unchanged; no validation is done, so the resource ids and colors are
     * only as correct as the constants that pass them.
     */
    GoPremiumDialog$Type(
            @ColorInt int backgroundColor,
            @ColorInt int closeBtnColor,
            @StringRes int titleTextRes,
            @ColorInt int textColor,
            @StringRes int messageTextRes,
            @ColorInt int actionBtnBackground,
            @ColorInt int actionBtnTextColor,
            @DrawableRes int imageRes,
            String uriSuffixNow,
            String uriSuffixTrial) {
        this.backgroundColor = backgroundColor;
        this.closeBtnColor = closeBtnColor;
        this.titleTextRes = titleTextRes;
        this.textColor = textColor;
        this.messageTextRes = messageTextRes;
        this.actionBtnBackground = actionBtnBackground;
        this.actionBtnTextColor = actionBtnTextColor;
        this.imageRes = imageRes;
        this.uriSuffixNow = uriSuffixNow;
        this.uriSuffixTrial = uriSuffixTrial;
    }

    /**
     * Returns true when uriSuffix equals, ignoring case, any of the eighteen suffixes spelled out
     * below; a null argument makes every equalsIgnoreCase call return false, so the result is
     * false. For example "vault_trial" matches the vault constant's trial suffix and returns true,
     * while "VAULT" matches nothing and returns false.
     */
    public static boolean isPremiumUriSuffix(String uriSuffix) {
        // Constants are listed by hand rather than by looping over values(), so a new constant's
        // suffixes are only recognised here once its two comparisons are added to this chain.
        return GO_PREMIUM_FC_POPUP_RECYCLE_BIN.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_RECYCLE_BIN.uriSuffixTrial.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_STORAGE_ANALYZER.uriSuffixTrial.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_CONVERT_FILES.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_CONVERT_FILES.uriSuffixTrial.equalsIgnoreCase(uriSuffix)

                || GO_PREMIUM_FC_POPUP_SECURE_MODE.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_SECURE_MODE.uriSuffixTrial.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_VAULT.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_VAULT.uriSuffixTrial.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_ONEDRIVE_FOR_BUSINESS.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_ONEDRIVE_FOR_BUSINESS.uriSuffixTrial.equalsIgnoreCase(uriSuffix)

                || GO_PREMIUM_FC_POPUP_HIDDEN_DATA.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_HIDDEN_DATA.uriSuffixTrial.equalsIgnoreCase(uriSuffix)

                || GO_PREMIUM_FC_POPUP_FAVORITES.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_FAVORITES.uriSuffixTrial.equalsIgnoreCase(uriSuffix)

                || GO_PREMIUM_FC_POPUP_MUSIC_PLAYER.uriSuffixNow.equalsIgnoreCase(uriSuffix)
                || GO_PREMIUM_FC_POPUP_MUSIC_PLAYER.uriSuffixTrial.equalsIgnoreCase(uriSuffix)

                ;
    }

}
