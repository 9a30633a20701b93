/*
 * Holds the fixed analytics vocabulary for premium purchase flows, plus a helper that picks a
 * screen variant from the in-app purchase config. Four enums (CTA, ScreenVariant, Source, Screen)
 * map each constant to a label, and toString returns that label, so putting a constant in a string
 * or passing it where text is expected reports the label rather than the constant name.
 * getScreenVariant builds an optional price request from a promo name and loads the in-app config
 * through ConfigLoader. It then classifies the premium plan by its billing periods. The only
 * shared state is the lazily opened prefs store, and no call order is required.
 */
package com.fenlerel.monetization.tracking

import android.content.SharedPreferences
import com.fenlerel.registration2.ConfigLoader
import com.fenlerel.registration2.InAppPurchaseApi
import prefs.PrefsStore

/**
 * Singleton holder, so every member is reached through PremiumTracking and the lazy prefs instance
 * is shared process-wide.
 */
object PremiumTracking {

    @JvmStatic
    val prefs: SharedPreferences by lazy { PrefsStore.getSharedPreferences("premium_tracking") }

    /**
     * Maps the premium plan's billing periods to one of exactly four variants: NA,
     * GO_PREMIUM_MONTHLY, GO_PREMIUM_YEARLY or GO_PREMIUM_MONTHLY_AND_YEARLY. No other
     * ScreenVariant can come from here.
     */
    @JvmStatic
    fun getScreenVariant(promo: String?): ScreenVariant {
        // A null promo yields a null request, so the config is loaded without a promo. Any
        // non-null promo, even an empty string, creates a fresh request carrying that name.
        val request = promo?.let { InAppPurchaseApi.SubscriptionPriceRequest().apply { promoName = promo } }
        // The config is reloaded on every call rather than cached here. If the plans map has no
        // entry for the premium type, the method returns NA at once without checking periods.
        val product = ConfigLoader.loadInAppConfig(request).plans[InAppPurchaseApi.IapType.premium]
            ?: return ScreenVariant.NA
        val monthly = product.isMonthly()
        val yearly = product.isYearly()
        // Branch order matters: the both-true case must be tested before the single-period cases,
        // or a plan with both periods would match monthly first. The final else is reached only
        // when yearly is true and monthly is false.
        return when {
            // Example: monthly=false, yearly=false gives NA, the same result as a missing plan, so
            // callers cannot tell the two apart.
            !monthly && !yearly -> ScreenVariant.NA
            // Example: monthly=true, yearly=true gives GO_PREMIUM_MONTHLY_AND_YEARLY. With
            // monthly=true, yearly=false the next branch gives GO_PREMIUM_MONTHLY, and with
            // monthly=false, yearly=true the else gives GO_PREMIUM_YEARLY.
            monthly && yearly -> ScreenVariant.GO_PREMIUM_MONTHLY_AND_YEARLY
            monthly -> ScreenVariant.GO_PREMIUM_MONTHLY
            else -> ScreenVariant.GO_PREMIUM_YEARLY
        }
    }

    /**
     * Call-to-action labels. Unlike the other three enums, valueAnalytics is public here, so
     * callers can read the label directly as well as through toString.
     */
    enum class CTA(val valueAnalytics: String) {
        START_FREE_TRIAL("START FREE TRIAL"),
        /**
         * The label carries its own day count as text, so it stays fixed whatever trial length the
         * plan offers.
         */
        START_7_DAY_FREE_TRIAL("START 7-DAY FREE TRIAL"),
        UPGRADE_NOW("UPGRADE NOW"),
        GET_NOW("GET NOW"),
        CONTINUE("CONTINUE"),
        /**
         * From here on, labels use mixed case instead of upper case. They are reported exactly as
         * written, so the case must match whatever the analytics side expects.
         */
        UPGRADE("Upgrade"),
        BUY_NOW("BUY NOW"),
        GO_PREMIUM("Go Premium"),
        TRY_FOR_FREE("Try for free"),
        UPGRADE_TO_PREMIUM("Upgrade to Premium"),
        RENEW("Renew"),
        PRICE("Price"),
        UPGRADE_STORAGE("Upgrade Storage"),
        NEXT("Next"),
        SKIP("Skip"),
        GET_FONTS("Get fonts"),
        REMOVE_ADS_NOW("Remove ads now"),
        /**
         * Fallback label shared in spelling with ScreenVariant.NA. Both report "N/A", so the enum
         * type, not the text, tells them apart.
         */
        NA("N/A");

        /**
         * Only toString is overridden, so name() and valueOf() still use the constant name.
         * valueOf("GET NOW") would throw, while valueOf("GET_NOW") works.
         */
        override fun toString() = valueAnalytics
    }

    /**
     * Identifies which paywall layout was shown. The label is private, so it is readable only
     * through toString.
     */
    enum class ScreenVariant(private val valueAnalytics: String) {
        POPUP_PERSONAL_PROMO_A("Popup: Personal Promo A"),
        POPUP_PERSONAL_PROMO_B("Popup: Personal Promo B"),
        /**
         * The prefix before the colon groups variants by where they appear. The label text is
         * free-form and not parsed anywhere in this file.
         */
        EULA_GO_PREMIUM_REMOVE_ADS("EULA: Go Premium - Remove ads"),
        EULA_GO_PREMIUM_TRY_7_DAY_FREE("EULA: Go Premium - Try 7 day free"),
        GO_PREMIUM_YEARLY("Go Premium Yearly"),
        GO_PREMIUM_MONTHLY("Go Premium Monthly"),
        GO_PREMIUM_MONTHLY_AND_YEARLY("Go Premium Monthly and Yearly"),
        GO_PREMIUM_ONE_OFF("Go Premium OneOff"),
        VAULT_MOVE_FILES("Vault: Move files"),
        VAULT_MOVE_FOLDERS("Vault: Move folders"),
        VAULT_MOVE_TO_VAULT("Vault: Move to vault"),
        VAULT_GENERIC("Vault: Generic"),
        OPEN_ODF("Open ODF"),
        FORMAT_PAINTER("Format painter"),
        FILE_PROTECT("File protect"),
        EXPORT_TO_PDF("Export to PDF"),
        PRINT("Print"),
        INSERT_CAMERA_PICTURE("Insert camera picture"),
        INSERT_WEB_PICTURE("Insert Web picture"),
        EXCEL_FILTERS("Excel filters"),
        EXCEL_CONDITIONAL_FORMATTING("Excel conditional formatting"),
        EXCEL_DEFINE_NAMES("Excel define names"),
        EXCEL_CUSTOM_CHARTS("Excel custom charts"),
        SAVE_AS_CSV("Save as CSV"),
        POWERPOINT_TRANSITIONS("PowerPoint transitions"),
        WORD_TRACK_CHANGES("Word track changes"),
        SPELL_CHECK("Spell check"),
        CONVERT_PDF_INTO_WORD("Convert PDF into Word"),
        CONVERT_PDF_INTO_EXCEL("Convert PDF into Excel"),
        CONVERT_PDF_INTO_EPUB("Convert PDF into Epub"),
        PDF_DIGITAL_SIGNATURES("PDF digital signatures"),
        PDF_FORM_FILL("PDF form fill"),
        EXCEL_SPREADSHEET_PROTECTION("Excel spreadsheet protection"),
        SAVE_AS_MS_BINARY_FORMAT("Save as MS binary format"),
        EXTERNAL_FONTS("External fonts"),
        SCAN_TO_WORD("Scan to Word"),
        SCAN_TO_EXCEL("Scan to Excel"),
        SAVE_OUTSIDE_DRIVE("Save outside Drive"),
        POWERPOINT_THEMES("PowerPoint themes"),
        SHARE_AS_PDF("Share as PDF"),
        CONVERT_IWORK_FILES("Convert iWork files"),
        ONEDRIVE_FOR_BUSINESS("OneDrive for Business"),
        FONTS_EXTENDED_ONLY("Extended only"),
        FONTS_JAPANESE_ONLY("Japanese only"),
        FONTS_EXTENDED_AND_JAPANESE("Extended + Japanese"),
        /**
         * These labels embed a deep link name after the colon. Renaming the constant leaves the
         * reported value unchanged, and editing the label changes what analytics records.
         */
        DEEP_LINK_50_OFF("Deep link: go_premium_50_off"),
        DEEP_LINK_FB_PERSONAL_50_OFF("Deep link: facebook_personal_50_off"),
        DEEP_LINK_FB_NO_TRIAL("Deep link: facebook_no_trial"),
        /**
         * The pair differs only in whether a trial is offered, and each has its own label for
         * reporting.
         */
        BOTTOM_SHEET_TRIAL("Bottom sheet with trial"),
        BOTTOM_SHEET_NO_TRIAL("Bottom sheet without trial"),
        /**
         * The value getScreenVariant returns when there is no premium plan or the plan is neither
         * monthly nor yearly.
         */
        NA("N/A");

        override fun toString() = valueAnalytics
    }

    /**
     * Records what led the user to a premium flow. Constants are grouped by label prefix such as
     * Auto, Notification, Agitation bar, Feature, Home card or Edit mode.
     */
    enum class Source(private val valueAnalytics: String) {
        AUTO_ON_EULA("Auto: on EULA"),
        AUTO_ON_OPEN_DOCUMENT("Auto: on open document"),
        REGISTRATION_DIALOG("Registration dialog"),
        AUTO_ON_OPEN_FILE_BROWSER("Auto: on open File Browser"),
        TOOLBAR_UPGRADE("Toolbar: Upgrade"),
        NAV_DRAWER_UPGRADE("Nav.drawer: Upgrade"),
        NAV_DRAWER_UPGRADE_PRO("Nav.drawer: Upgrade from Pro"),
        NAV_DRAWER_STORAGE_PROGRESS_UPGRADE("Nav.drawer: Storage progress"),
        NOTIFICATION_PERSONAL_PROMO("Notification: Personal promo"),
        NOTIFICATION_PROMO("Notification: Promo"),
        NOTIFICATION_USAGE("Notification: Usage"),
        NOTIFICATION_INVOLUNTARY_CANCELLATION("Notification: Involuntary cancellation"),
        NOTIFICATION_INVOLUNTARY_PROMO_CANCELLATION("Notification: Involuntary promo cancellation"),
        NOTIFICATION_VOLUNTARY_CANCELLATION("Notification: Voluntary cancellation"),
        NOTIFICATION_ACTIVATION_KEY("Notification: Activation key"),
        NOTIFICATION_STORAGE_IS_FULL_NO_BACKUP("Notification: Storage is full no backup"),
        NOTIFICATION_SUBSCRIPTION_REMINDER("Notification: Subscription Reminder"),
        AGITATION_BAR_UPGRADE_TO_PREMIUM("Agitation bar: Upgrade to Premium"),
        AGITATION_BAR_EDIT_DOCUMENT("Agitation bar: Edit Document"),
        AGITATION_BAR_PROMO("Agitation bar: Promo"),
        AGITATION_BAR_PROMO_AUTO("Agitation bar: Promo auto open"),
        /**
         * The numeric suffix counts up while the days left count down. _1 reports 7 days left, _5
         * reports 3 days, _7 reports 1 day, and _EXPIRED follows after day 1.
         */
        GO_PREMIUM_SOURCE_VALUE_AGITATION_1("Agitation bar: 7 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_2("Agitation bar: 6 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_3("Agitation bar: 5 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_4("Agitation bar: 4 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_5("Agitation bar: 3 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_6("Agitation bar: 2 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_7("Agitation bar: 1 day left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_AGITATION_EXPIRED("Agitation bar: trial period expired"),
        /**
         * Same numbering as the agitation bar set above: _1 is 7 days left, _7 is 1 day left. Only
         * the label prefix differs, so both channels can be compared day by day.
         */
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_1("Notification: 7 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_2("Notification: 6 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_3("Notification: 5 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_4("Notification: 4 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_5("Notification: 3 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_6("Notification: 2 days left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_7("Notification: 1 day left of trial period"),
        GO_PREMIUM_SOURCE_VALUE_NOTIFICATION_EXPIRED("Notification: trial period expired"),
        AGITATION_BAR_USAGE("Agitation bar: Usage"),
        AGITATION_BAR_PERSONAL_PROMO("Agitation bar: Personal promo"),
        AGITATION_BAR_USAGE_AUTO("Agitation bar: Usage auto open"),
        AGITATION_BAR_PERSONAL_PROMO_AUTO("Agitation bar: Personal promo auto open"),
        AGITATION_BAR_INVOLUNTARY_CANCELLATION("Agitation bar: Involuntary cancellation"),
        AGITATION_BAR_INVOLUNTARY_PROMO_CANCELLATION("Agitation bar: Involuntary promo cancellation"),
        AGITATION_BAR_VOLUNTARY_CANCELLATION("Agitation bar: Voluntary cancellation"),
        AUTO_POPUP_ACTIVATION_KEY_EXPIRATION("Auto popup: Activation key expiration"),
        AUTO_POPUP_INVOLUNTARY_CANCELLATION("Auto popup: Involuntary cancellation"),
        AUTO_POPUP_INVOLUNTARY_PROMO_CANCELLATION("Auto popup: Involuntary promo cancellation"),
        AUTO_POPUP_VOLUNTARY_CANCELLATION("Auto popup: Voluntary cancellation"),
        AUTO_POPUP_VOLUNTARY_FINAL_CANCELLATION("Auto popup: Voluntary final cancellation"),
        AGITATION_BAR_ACTIVATION_KEY_EXPIRATION("Agitation bar: Activation key expiration"),
        FEATURE_EXPORT_TO_PDF("Feature: Export to PDF"),
        /**
         * The constant has no FEATURE_ prefix, but its label still starts with "Feature:", so
         * reports group it with the other feature sources.
         */
        SHARE_AS_PDF("Feature: Share as PDF"),
        FEATURE_CONVERT_PDF_INTO_WORD("Feature: Convert PDF into Word"),
        FEATURE_CONVERT_PDF_INTO_EXCEL("Feature: Convert PDF into Excel"),
        FEATURE_CONVERT_PDF_INTO_EPUB("Feature: Convert PDF into Epub"),
        FEATURE_PRINT("Feature: Print"),
        FEATURE_FILE_PROTECT("Feature: File protect"),
        FEATURE_INSERT_CAMERA_PICTURE("Feature: Insert camera picture"),
        FEATURE_INSERT_WEB_PICTURE("Feature: Insert Web picture"),
        FEATURE_FORMAT_PAINTER("Feature: Format painter"),
        FEATURE_WORD_TRACK_CHANGES("Feature: Word track changes"),
        FEATURE_POWERPOINT_TRANSITIONS("Feature: PowerPoint transitions"),
        FEATURE_EXCEL_FILTERS("Feature: Excel filters"),
        FEATURE_EXCEL_CONDITIONAL_FORMATTING("Feature: Excel conditional formatting"),
        FEATURE_EXCEL_DEFINE_NAMES("Feature: Excel define names"),
        FEATURE_EXCEL_CUSTOM_CHARTS("Feature: Excel custom charts"),
        FEATURE_PDF_DIGITAL_SIGNATURES("Feature: PDF digital signatures"),
        FEATURE_PDF_FORM_FILL("Feature: PDF form fill"),
        FEATURE_SAVE_AS_MS_BINARY_FORMAT("Feature: Save as MS binary format"),
        FEATURE_OPEN_ODF("Feature: Open ODF"),
        FEATURE_SAVE_AS_CSV("Feature: Save as CSV"),
        FEATURE_EXTERNAL_FONTS("Feature: External fonts"),
        FEATURE_SPELL_CHECK("Feature: Spell check"),
        FEATURE_POWERPOINT_THEMES("Feature: PowerPoint themes"),
        FEATURE_SCAN_TO_WORD("Feature: Scan to Word"),
        FEATURE_SCAN_TO_EXCEL("Feature: Scan to Excel"),
        FEATURE_CONVERT_IWORK_FILES("Feature: Convert iWork files"),
        FEATURE_SAVE_OUTSIDE_DRIVE("Feature: Save outside Drive"),
        FEATURE_EXCEL_SPREADSHEET_PROTECTION("Feature: Excel spreadsheet protection"),
        /**
         * The Edit mode sources are kept separate from their free-quota counterparts near the end
         * of the enum, and each reports a distinct label.
         */
        EDIT_MODE_NEW_DOCUMENT("Edit mode: New document"),
        EDIT_MODE_EDIT_DOCUMENT("Edit mode: Edit document"),
        EDIT_MODE_SNACKBAR("Edit mode: Snackbar"),
        FONTS_FONT_LIST("Fonts: Font list"),
        FONTS_MISSING_FONTS("Fonts: Missing fonts"),
        FONTS_INSERT_SYMBOL_DIALOG("Fonts: Insert symbol dialog"),
        FONTS_INSERT_SYMBOL_LIST("Fonts: Insert symbol list"),
        FONTS_FONT_SETTINGS("Fonts: Font Settings"),
        SETTINGS_EXTERNAL_FONTS("Settings: External fonts"),
        MISSING_SPELLING_TOOLS("Missing spelling tools"),
        EXPIRED_PREMIUM("Expired Premium"),
        EXPIRED_ON_OFF("Expired one-off"),
        TRIAL_EXPIRED_SETTINGS("Settings: Trial is expired"),
        ACTION_BAR("Action bar"),
        AUTO_ON_APP_LAUNCH("Auto: on app launch"),
        AUTO_ON_APP_LAUNCH_FB_DEEPLINK("Auto: on app launch facebook deep link"),
        AUTO_ON_IMAGE_OPEN("Auto: on image open"),
        AUTO_ON_VIDEO_OPEN("Auto: on video open"),
        AUTO_ON_AUDIO_OPEN("Auto: on audio open"),
        AUTO_ON_FILE_CLOSED("Auto: on file closed"),
        AUTO_ON_DELETE("Auto: on delete"),
        /**
         * Home card sources come in Reg and Usage families with matching feature names. The label
         * repeats that family after "Home card:".
         */
        HOME_CARD_REG_MUSIC_PLAYER("Home card: Reg: Music player"),
        HOME_CARD_REG_VAULT("Home card: Reg: Vault"),
        HOME_CARD_REG_VAULT_FILES_LEFT("Home card: Reg: Vault files left"),
        HOME_CARD_REG_DRIVE("Home card: Reg: Drive"),
        HOME_CARD_REG_TRASH_BIN("Home card: Reg: Trash bin"),
        HOME_CARD_REG_STORAGE_ANALYZER("Home card: Reg: Storage Analyzer"),
        HOME_CARD_REG_SECURE_MODE("Home card: Reg: Secure Mode"),
        HOME_CARD_REG_HIDDEN_FILES_AND_FOLDERS("Home card: Reg: Hidden files and folders"),
        HOME_CARD_REG_BOOKMARKS("Home card: Reg: Bookmarks"),
        HOME_CARD_REG_CONVERT_FILES("Home card: Reg: Convert files"),
        HOME_CARD_REG_GO_PREMIUM("Home card: Reg: Go Premium"),
        HOME_CARD_REG_REMOVE_ADS("Home card: Reg: Remove ads"),
        HOME_CARD_USAGE_MUSIC_PLAYER("Home card: Usage: Music player"),
        HOME_CARD_USAGE_VAULT("Home card: Usage: Vault"),
        HOME_CARD_USAGE_DRIVE("Home card: Usage: Drive"),
        HOME_CARD_USAGE_TRASH_BIN_("Home card: Usage: Trash bin"),
        HOME_CARD_USAGE_STORAGE_ANALYZER("Home card: Usage: Storage Analyzer"),
        HOME_CARD_USAGE_HIDDEN_FILES_AND_FOLDERS("Home card: Usage: Hidden files and folders"),
        HOME_CARD_USAGE_BOOKMARKS("Home card: Usage: Bookmarks"),
        HOME_CARD_USAGE_CONVERT_FILES("Home card: Usage: Convert files"),
        HOME_CARD_UNLIMITED_FILE_SIZE("Home card: Usage: Unlimited file size"),
        HOME_CARD_SUBSCRIPTION_REMINDER("Home card: Subscription reminder"),
        HOME_CARD_PROMO_UNUSED_FILES_30_OFF("Home card: Promo: Unused Files(30% Off)"),
        HOME_CARD_PROMO_50_OFF("Home card: Promo: 50% Off"),
        /**
         * A dollar sign followed by a digit does not start a Kotlin string template, so "$0.99" is
         * stored and reported literally.
         */
        HOME_CARD_PROMO_1_USD_FOR_3_MOTNHS("Home card: Promo: $0.99 for 3 months"),
        HOME_CARD_PERSONAL_PROMO("Home card: Personal promo"),
        HOME_CARD_STORAGE_FULL_UPGRADE("Home card: Storage is full no sync"),
        HOME_CARD_STORAGE_FULL_NO_UPGRADE("Home card: Storage is full, No upgrade"),
        HOME_CARD_STORAGE_EXCEEDED("Home card: Storage limit exceeded"),
        HOME_CARD_STORAGE_ALMOST_FULL("Home card: Storage is almost full"),
        HOME_CARD_STORAGE_FULL_NO_BACKUP("Home card: Storage is full no backup"),
        HOME_CARD_OFFICE_SUITE("Home card: OfficeSuite"),
        FEATURE_MUSIC_PLAYER("Feature: Music player"),
        FEATURE_VAULT("Feature: Vault"),
        FEATURE_DRIVE("Feature: Drive"),
        FEATURE_TRASH_BIN("Feature: Trash bin "),
        FEATURE_STORAGE_ANALYZER("Feature: Storage Analyzer"),
        FEATURE_HIDDEN_FILES_AND_FOLDERS("Feature: Hidden files and folders"),
        FEATURE_BOOKMARKS("Feature: Bookmarks"),
        FEATURE_ONEDRIVE_FOR_BUSINESS("Feature: OneDrive for Business"),
        FEATURE_CONVERT_FILES("Feature: Convert files"),
        NOTIFICATION_MUSIC_PLAYER("Notification: Music player"),
        NOTIFICATION_VAULT("Notification: Vault"),
        NOTIFICATION_DRIVE("Notification: Drive"),
        NOTIFICATION_TRASH_BIN("Notification: Trash bin "),
        NOTIFICATION_STORAGE_ANALYZER("Notification: Storage Analyzer"),
        NOTIFICATION_HIDDEN_FILES_AND_FOLDERS("Notification: Hidden files and folders"),
        NOTIFICATION_BOOKMARKS("Notification: Bookmarks"),
        NOTIFICATION_CONVERT_FILES("Notification: Convert files"),
        DRIVE_BADGE("Drive badge"),
        VIDEO_ERROR("Video error"),
        DRIVE_UPLOAD("Drive upload"),
        BANNER_REMOVE_ADS("Banner: Remove ads"),
        UPLOAD_LIMIT("Upload limit"),
        /**
         * General fallback source, reported as "Unknown". Unlike CTA and ScreenVariant, this enum
         * has no NA constant.
         */
        UNKNOWN("Unknown"),
        /**
         * Its label differs from FEATURE_SAVE_AS_MS_BINARY_FORMAT's by the word "as", so the two
         * are reported as separate sources.
         */
        FEATURE_SAVE_MS_BINARY_FORMAT("Feature: Save MS binary format"),
        EDIT_MODE_NEW_DOCUMENT_FREE_QUOTA("Edit mode: New document free quota"),
        EDIT_MODE_EDIT_DOCUMENT_FREE_QUOTA("Edit mode: Edit document free quota"),
        FEATURE_SECURE_MODE("Feature: Secure mode"),
        FEATURE_OXFORD_DICTIONARY("Feature: Oxford dictionary"),
        PDF_EDIT_ANNOTATIONS("Feature: Pdf edit annotations"),
        QUICK_PDF_ADD_ON("Feature: Quick pdf add on"),
        OXFORD_DICT_ADD_ON("Feature: Oxford dict add on"),
        FONTS_ADD_ON("Feature: Fonts extended"),
        FONTS_JAPANESE("Feature: Fonts Japanese"),
        FONTS_EXTENDED_JAPANESE("Feature: Fonts extended + Japanese"),
        CONVERT_FILES_SCREEN("Convert files screen"),
        CONVERT_FILES_FROM_DRAWER("Convert from drawer"),
        CONVERT_FILES_FAB("Convert files FAB"),
        CONVERT_FILES_AUTO("Convert files auto"),
        /**
         * The two Remove ads sources differ only in label suffix and are reported as distinct
         * values.
         */
        REMOVE_ADS_AUTO_SHOWN("Remove ads: auto shown"),
        REMOVE_ADS_FRESH_INSTALL("Remove ads: fresh install"),
        ONBOARDING_SCREEN("Onboarding screen"),
        ONBOARDING_A("Onboarding: A (Sign screen)"),
        ONBOARDING_B("Onboarding: B (PDF screen)"),
        BACKUPS_STORAGE_PROGRESS("Backups: Storage progress"),
        BACKUPS_UPGRADE("Backups: Upgrade");

        /**
         * As in the other enums, only the label is reported. Reordering constants does not change
         * reported values, though it does change ordinal().
         */
        override fun toString() = valueAnalytics
    }

    /**
     * Names the screen type or container that hosted the flow. This is separate from
     * ScreenVariant, which names the content layout inside it.
     */
    enum class Screen(private val valueAnalytics: String) {
        EULA_GO_PREMIUM("EULA: Go Premium"),
        WEB_SCREEN_GO_PREMIUM("Web screen: Go Premium"),
        WEB_SCREEN_UPGRADE_TO_PERSONAL("Web screen: Upgrade to Personal"),
        WEB_SCREEN_BUY_FONTS("Web screen: Buy fonts"),
        BOTTOM_SHEET_GO_PREMIUM("Bottom sheet: Go Premium"),
        BOTTOM_SHEET_UPGRADE_TO_PERSONAL("Bottom sheet: Upgrade to Personal"),
        BOTTOM_SHEET_INVOLUNTARY_CANCELLATION("Bottom sheet: Involuntary cancellation"),
        BOTTOM_SHEET_VOLUNTARY_CANCELLATION("Bottom sheet: Voluntary cancellation"),
        BOTTOM_SHEET_ACTIVATION_KEY_EXPIRATION("Bottom sheet: Activation key expiration"),
        BOTTOM_SHEET_UPGRADE_TO_PREMIUM_PLUS("Bottom Sheet: Upgrade to PremiumPlus"),
        BOTTOM_SHEET_REWARDED_WATCH_VIDEO("Bottom sheet: Rewarded watch video"),
        BOTTOM_SHEET_REWARDED_EDIT_EXPIRE("Bottom sheet: Rewarded edit expire"),
        BOTTOM_SHEET_REWARDED_NOT_LOADED("Bottom sheet: Edit mode Rewarded not loaded"),
        APP_SCREEN_REMOVE_ADS("App screen: Remove Ads"),
        APP_SCREEN_GO_PREMIUM("App screen: Go Premium"),
        APP_SCREEN_CONVERT_FILES("App screen: Convert Files"),
        POPUP_MUSIC_PLAYER("Popup: Music player"),
        POPUP_VAULT("Popup: Vault"),
        POPUP_DRIVE("Popup: Drive"),
        POPUP_TRASH_BIN("Popup: Trash bin"),
        POPUP_STORAGE_INFO("Popup: Storage info"),
        POPUP_HIDDEN_FILES_AND_FOLDERS("Popup: Hidden files and folders"),
        POPUP_BOOKMARKS("Popup: Bookmarks"),
        POPUP_PERSONAL_PROMO("Popup: Personal promo"),
        POPUP_PROMO_UNUSED_FILES_30_OFF("Popup: Promo Unused Files (30% Off)"),
        POPUP_PROMO_50_OFF("Popup: Promo 50% Off"),
        /**
         * Like "$0.99" in Source, "$1" has a digit after the dollar sign, so it is literal text
         * and not a template.
         */
        POPUP_PROMO_1_USD_FOR_3_MOTNHS("Popup: Promo $1 for 3 motnhs"),
        RECOVERED("Recovered"),
        /**
         * In these five constants the two digits map to the tiers in the label, from first to
         * second. MD_TIER_0_2 reports "tier 0 to tier 2" and MD_TIER_2_3 reports "tier 2 to tier
         * 3".
         */
        MD_TIER_0_2("Go Premium Tier 0 to tier 2"),
        MD_TIER_1_2("Go Premium Tier 1 to tier 2"),
        MD_TIER_0_3("Go Premium Tier 0 to tier 3"),
        MD_TIER_1_3("Go Premium Tier 1 to tier 3"),
        MD_TIER_2_3("Go Premium Tier 2 to tier 3"),
        ONBOARDING_GO_PREMIUM("Fullscreen: Onboarding Go Premium");

        override fun toString() = valueAnalytics
    }

    /**
     * A typed sink for analytics key/value pairs. Each method takes one string key and one value
     * of a fixed type, so the Kotlin or Java static type of the argument decides which overload an
     * implementer receives.
     */
    interface AnalyticsEditor {
        fun putString(key: String, value: String)

        fun putBoolean(key: String, value: Boolean)

        fun putLong(key: String, value: Long)

        fun putInt(key: String, value: Int)

        /**
         * Fractional values go through this method. A Long argument resolves to putLong, so whole
         * numbers and decimals may reach an implementation through different methods under the
         * same key.
         */
        fun putDouble(key: String, value: Double)
    }

}
