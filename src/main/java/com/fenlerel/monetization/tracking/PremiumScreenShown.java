/*
 * Builds the analytics event sent when the premium screen appears, adding the screen, its variant,
 * a discount and the keys of six in-app plans to what PremiumHintTapped already carries. A caller
 * builds it from a PremiumHintTapped or copies another instance, then chains the setters and
 * loadInAppConfigs. After that, report writes every value to an AnalyticsEditor under fixed keys,
 * following the superclass's own fields, and describe renders the same values as text.
 * PremiumTapped extends this class and reads the personal-tier keys back to classify a purchase.
 */
package com.fenlerel.monetization.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.premium.config.InAppConfig;

import com.fenlerel.registration2.InAppPurchaseApi;

public class PremiumScreenShown extends PremiumHintTapped {

    private static final long serialVersionUID = 1459362667486091955L;
    public static final PremiumScreenShownCompanion Companion = new PremiumScreenShownCompanion();
    @NonNull
    private PremiumTracking.Screen screen;
    @Nullable
    private PremiumTracking.ScreenVariant screenVariant;
    @Nullable
    private Double discount;
    @Nullable
    private String inAppConfig;
    @Nullable
    private String inAppConfigPersonal1;
    @Nullable
    private String inAppConfigPersonal2;
    @Nullable
    private String inAppConfigPersonal3;
    @Nullable
    private String inAppConfigFontsJP;
    @Nullable
    private String inAppConfigFontsExt;
    @Nullable
    private String inAppConfigFontsExtJP;

    public PremiumScreenShown() {
        super();
    }

    /**
     * Copies every field of this class after the superclass copies its part, so a PremiumTapped
     * can be derived from a fully filled screen event without re-running the setters.
     */
    public PremiumScreenShown(@NonNull PremiumScreenShown premiumScreenShown) {
        super(premiumScreenShown);
        screen = premiumScreenShown.screen;
        discount = premiumScreenShown.discount;
        screenVariant = premiumScreenShown.screenVariant;
        inAppConfig = premiumScreenShown.inAppConfig;
        inAppConfigFontsJP = premiumScreenShown.inAppConfigFontsJP;
        inAppConfigFontsExt = premiumScreenShown.inAppConfigFontsExt;
        inAppConfigFontsExtJP = premiumScreenShown.inAppConfigFontsExtJP;
        inAppConfigPersonal1 = premiumScreenShown.inAppConfigPersonal1;
        inAppConfigPersonal2 = premiumScreenShown.inAppConfigPersonal2;
        inAppConfigPersonal3 = premiumScreenShown.inAppConfigPersonal3;
    }

    /**
     * Leaves screen and all optional fields null, so setScreen must be called before report or the
     * screen.toString() call there throws.
     */
    public PremiumScreenShown(@NonNull PremiumHintTapped premiumHintTapped) {
        super(premiumHintTapped);
    }

    @Override
    public void report(@NonNull PremiumTracking.AnalyticsEditor prefs) {
        // Superclass fields are written first, so this event's keys are added on top of them in
        // the same editor.
        super.report(prefs);
        prefs.putString("screen", screen.toString());
        // An unset variant is passed as null, so putIfNotEmpty decides whether the key appears at
        // all.
        putIfNotEmpty(prefs, "screen_variant",
                screenVariant != null ? screenVariant.toString() : null
        );
        // Discount is optional and is only written when it has been set.
        if (discount != null)
            prefs.putDouble("discount", discount);
        putIfNotEmpty(prefs, "in_app_config", inAppConfig);
        putIfNotEmpty(prefs, "in_app_config_fonts_jp", inAppConfigFontsJP);
        putIfNotEmpty(prefs, "in_app_config_fonts_ext", inAppConfigFontsExt);
        putIfNotEmpty(prefs, "in_app_config_fonts_ext_jp", inAppConfigFontsExtJP);
        putIfNotEmpty(prefs, "in_app_config_personal_1", inAppConfigPersonal1);
        putIfNotEmpty(prefs, "in_app_config_personal_2", inAppConfigPersonal2);
        putIfNotEmpty(prefs, "in_app_config_personal_3", inAppConfigPersonal3);
    }

    @NonNull
    @Override
    public String getEventName() {
        return "premium_screen_shown";
    }

    @NonNull
    @Override
    public String describe() {
        return super.describe()
                + "\nscreen = " + screen
                + "\nscreen_variant = " + screenVariant
                + "\ndiscount = " + discount
                + "\nin_app_config = " + inAppConfig
                + "\nin_app_config_fonts_ext = " + inAppConfigFontsExt
                + "\nin_app_config_fonts_jp = " + inAppConfigFontsJP
                + "\nin_app_config_fonts_ext_jp = " + inAppConfigFontsExtJP
                + "\nin_app_config_personal_1 = " + inAppConfigPersonal1
                + "\nin_app_config_personal_2 = " + inAppConfigPersonal2
                + "\nin_app_config_personal_3 = " + inAppConfigPersonal3;
    }

    public static final class PremiumScreenShownCompanion {

    }

    @Nullable
    public final String getInAppConfigPersonal1() {
        return inAppConfigPersonal1;
    }

    @Nullable
    public final String getInAppConfigPersonal2() {
        return inAppConfigPersonal2;
    }

    @Nullable
    public final String getInAppConfigPersonal3() {
        return inAppConfigPersonal3;
    }

    @NonNull
    public final <T extends PremiumScreenShown> T setDiscount(double discount) {
        this.discount = discount;
        return (T) this;
    }

    @NonNull
    public final PremiumTracking.Screen getScreen() {
        return screen;
    }

    @NonNull
    public final <T extends PremiumScreenShown> T setScreen(@NonNull PremiumTracking.Screen screen) {
        this.screen = screen;
        return (T) this;
    }

    @NonNull
    public final <T extends PremiumScreenShown> T loadInAppConfigs(@NonNull InAppConfig inAppConfig) {
        // Each plan is looked up twice, once to test for presence and once to read its key. A plan
        // missing from the map sets its field to null, so a second call replaces any earlier value
        // rather than merging with it.
        inAppConfigFontsExt = inAppConfig.plans.get(InAppPurchaseApi.IapType.fontsExtended) != null
                ? inAppConfig.plans.get(InAppPurchaseApi.IapType.fontsExtended).getKey() : null;

        inAppConfigFontsJP = inAppConfig.plans.get(InAppPurchaseApi.IapType.fontsJapanese) != null
                ? inAppConfig.plans.get(InAppPurchaseApi.IapType.fontsJapanese).getKey() : null;
        inAppConfigFontsExtJP = inAppConfig.plans.get(InAppPurchaseApi.IapType.fontsExtendedJapanese) != null
                ? inAppConfig.plans.get(InAppPurchaseApi.IapType.fontsExtendedJapanese).getKey() : null;
        // The premium, premium2 and premium3 plans feed personal tiers 1 to 3 in that order, which
        // PremiumTapped.getPurchaseType relies on when it maps a product to a tier.
        inAppConfigPersonal1 = inAppConfig.plans.get(InAppPurchaseApi.IapType.premium) != null
                ? inAppConfig.plans.get(InAppPurchaseApi.IapType.premium).getKey() : null;
        inAppConfigPersonal2 = inAppConfig.plans.get(InAppPurchaseApi.IapType.premium2) != null
                ? inAppConfig.plans.get(InAppPurchaseApi.IapType.premium2).getKey() : null;
        inAppConfigPersonal3 = inAppConfig.plans.get(InAppPurchaseApi.IapType.premium3) != null
                ? inAppConfig.plans.get(InAppPurchaseApi.IapType.premium3).getKey() : null;

        return (T) this;
    }

    @NonNull
    public final <T extends PremiumScreenShown> T setScreenVariant(@NonNull PremiumTracking.ScreenVariant screenVariant) {
        this.screenVariant = screenVariant;
        return (T) this;
    }
}
