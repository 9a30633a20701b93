/*
 * Shows a full-window promotional popup for a premium upgrade in one of five layouts chosen by
 * Type, and opens the go-premium screen when its button is tapped. newInstance stores the type
 * index and an optional link in the arguments. A caller may then preset the public text fields
 * before show, as showForUri does from a cached product price. onCreateView inflates the layout,
 * fills any text still empty from the Type defaults, adjusts texts per promotion and logs a shown
 * event. A license-change receiver is registered while the view exists and released by whichever
 * of onDestroy, onDismiss or onLicenseChanged runs first.
 */
package com.fenlerel.libfilemng.util;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseChangeReceiver;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.analytics.PersonalPromoNotifications;
import app.connect.ThemeUtils;
import app.network.NetworkUtils;
import app.premium.config.InAppConfig;
import app.premium.config.SubscriptionProduct;
import app.premium2.GoPremiumActivity;
import app.tagmanager.TagManager;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import java.util.Objects;

public class GoPremiumPopupDialog extends DialogFragment implements LicenseChangeReceiver.LicenseListener {
    /**
     * Static, so it is shared by every instance. newInstance clears it, so a caller must set it
     * after newInstance for onCreateView to use it as the button label when buttonText is empty.
     */
    public static String defaultButtonText = null;
    /**
     * Also static and cleared by newInstance. When true, onDismiss finishes the host activity
     * instead of refreshing its popups.
     */
    public static boolean finishOnDismiss = false;
    /**
     * Argument keys: the first holds Type.index, the second the optional link whose host can pick
     * the promotion config.
     */
    private static final String PopupDialogExtra = "PopupDialogExtra";
    private static final String PopupDialogExtraUri = "PopupDialogExtraUri";

    /**
     * Each constant bundles a layout, the view ids inside it, default texts, the promotion key
     * (purchasedFrom) and a background tint. The texts are built once, when the enum class is
     * initialized, so BaseApplication must be ready at that point, and they keep the strings of
     * the locale current at that time.
     */
    public enum Type {
        PREMIUM_POPUP_5_GB(0, R.layout.go_prem_popup_layout_5_gb, R.id.popup_title_first, BaseApplication.get().getString(R.string.go_premium_popup_title_5_gb_first), R.id.popup_button, R.id.popup_description, BaseApplication.get().getString(R.string.go_premium_popup_description_5_gb_v2, "50 " + BaseApplication.get().getString(R.string.file_size_gb)), R.id.popup_title_second, BaseApplication.get().getString(R.string.go_premium_popup_title_5_gb_second, "5 " + BaseApplication.get().getString(R.string.file_size_gb)), "promo_popup_50_gb", R.id.close_button, R.id.subtitle, R.color.fb_go_premium_popup_light_blue),
        PREMIUM_POPUP_UNUSED_FILES(1, R.layout.go_prem_popup_layout_unused_files, R.id.popup_title_first, BaseApplication.get().getString(R.string.go_premium_enh_header_text_argument_v2, 30), R.id.popup_button, R.id.popup_description, BaseApplication.get().getString(R.string.go_premium_popup_description_unused_files), R.id.popup_title_second, BaseApplication.get().getString(R.string.app_name) + " " + BaseApplication.get().getString(R.string.premium), "promo_popup_unused_files", R.id.close_button, R.id.subtitle, R.color.fb_go_premium_popup_light_green),
        /**
         * Its prebuilt first title uses a fixed three-month price; onCreateView replaces it only
         * when a cached price is available.
         */
        PREMIUM_POPUP_3_MONTHS(2, R.layout.go_prem_popup_layout_3_months, R.id.popup_title_first, BaseApplication.get().getString(R.string.go_premium_popup_title_promo_first, BaseApplication.get().getResources().getQuantityString(R.plurals.go_premium_popup_month_plurals, 3, 3), "$0.99"), R.id.popup_button, R.id.popup_description, BaseApplication.get().getString(R.string.go_premium_popup_description_promo, BaseApplication.get().getString(R.string.app_name)), R.id.popup_title_second, "", "promo_popup_3_months", R.id.close_button, R.id.subtitle, R.color.fb_go_premium_popup_purple),
        PREMIUM_POPUP_PERSONAL(3, R.layout.go_prem_popup_layout_personal, R.id.popup_title_first, BaseApplication.get().getString(R.string.go_premium_personal_popup_msg_title), R.id.popup_button, R.id.popup_description, BaseApplication.get().getString(R.string.go_premium_personal_popup_msg, BaseApplication.get().getString(R.string.app_name), "", ""), R.id.popup_title_second, "", "promo_popup_personal", R.id.close_button, R.id.subtitle, R.color.fb_go_premium_popup_purple),
        PREMIUM_POPUP_PERSONAL_OS(4, R.layout.go_prem_popup_layout_personal_os, R.id.popup_title_first, BaseApplication.get().getString(R.string.go_personal_office_title_v2), R.id.popup_button, R.id.popup_description, BaseApplication.get().getString(R.string.go_premium_personal_popup_description_os_v2, BaseApplication.get().getString(R.string.app_name), "", ""), R.id.popup_title_second, BaseApplication.get().getString(R.string.go_premium_personal_popup_msg_v3, 50), "promo_popup_personal", R.id.close_button, R.id.subtitle, R.color.white);

        /**
         * Stored in the arguments by newInstance and mapped back by the switch in onCreateView, so
         * the numbers here and the switch cases must stay in step.
         */
        private final int index;
        private final int layoutId;
        private final int titleFirstId;
        private final int titleSecondId;
        private final int descriptionId;
        private final int subtitleId;
        private final int buttonId;
        private final int closeButtonId;
        private final int backgroundColorId;

        private final String titleFirstText;
        private final String titleSecondText;
        private final String descriptionText;
        private final String purchasedFrom;

        Type(int index, int layoutId, int titleFirstId, String titleFirstText,
             int buttonId, int descriptionId, String descriptionText,
             int titleSecondId, String titleSecondText, String purchasedFrom,
             int closeButtonId, int subtitleId, int backgroundColorId) {
            this.index = index;
            this.layoutId = layoutId;
            this.titleFirstId = titleFirstId;
            this.buttonId = buttonId;
            this.descriptionId = descriptionId;
            this.titleSecondText = titleSecondText;
            this.descriptionText = descriptionText;
            this.purchasedFrom = purchasedFrom;
            this.closeButtonId = closeButtonId;
            this.titleFirstText = titleFirstText;
            this.titleSecondId = titleSecondId;
            this.subtitleId = subtitleId;
            this.backgroundColorId = backgroundColorId;
        }

        public static int getIndex(Type intent) {
            return intent.index;
        }

        public static int getLayoutId(Type type) {
            return type.layoutId;
        }

        public static int getTitleFirstId(Type type) {
            return type.titleFirstId;
        }

        public static int getButtonId(Type type) {
            return type.buttonId;
        }

        public static int getDescriptionId(Type type) {
            return type.descriptionId;
        }

        public static int getTitleSecondId(Type type) {
            return type.titleSecondId;
        }

        public static int getSubtitleId(Type type) {
            return type.subtitleId;
        }

        public static int getBackgroundColorId(Type type) {
            return type.backgroundColorId;
        }

        public static String getPurchasedFrom(Type type) {
            return type.purchasedFrom;
        }

        public static int getCloseButtonId(Type type) {
            return type.closeButtonId;
        }

        public static String getTitleFirstText(Type type) {
            return type.titleFirstText;
        }

        public static String getTitleSecondText(Type type) {
            return type.titleSecondText;
        }

        public static String getDescriptionText(Type type) {
            return type.descriptionText;
        }
    }

    /**
     * Host of the link that opened the popup. It overrides the Type's promotion key when looking
     * up the product, and it decides which analytics event and dismiss behaviour apply.
     */
    public String promoSource = "";

    /**
     * These text fields may be preset before show. onCreateView keeps any non-empty value and
     * fills only empty ones from the Type, except where a promotion branch overwrites them.
     */
    public String titleFirstText = null;
    public String titleSecondText = null;

    public String buttonText = null;
    public String descriptionText = null;

    public String subtitleText = null;
    /**
     * Used as the description only for the personal promotion types, in place of descriptionText,
     * which those types show in the bottom description instead.
     */
    public CharSequence personalMessage = null;
    public String descriptionAboveButtonText = null;
    public String promoName = null;

    /**
     * Registered in onCreateView and set to null once unregistered, so the later release paths
     * skip it.
     */
    public LicenseChangeReceiver licenseReceiver = null;

    /**
     * View references found in onCreateView; they stay null until the view is created.
     */
    public View rootView = null;
    public Button button = null;
    public TextView titleSecondView = null;
    public TextView descriptionView = null;
    public AppCompatImageView closeButton = null;
    public TextView titleFirstView = null;
    public TextView subtitleView = null;

    @NonNull
    public static GoPremiumPopupDialog newInstance(Type showTypeOfPopup, Uri args) {
        // Clearing the static flags here keeps flags set for an earlier popup from carrying into
        // this one.
        defaultButtonText = null;
        finishOnDismiss = false;

        GoPremiumPopupDialog dialog = new GoPremiumPopupDialog();

        Bundle bundle = new Bundle(1);
        // Only the index is stored, and the switch in onCreateView rebuilds the type from it. The
        // public text fields are not in the bundle, so a recreated fragment falls back to the Type
        // defaults.
        bundle.putInt(PopupDialogExtra, Type.getIndex(showTypeOfPopup));
        bundle.putParcelable(PopupDialogExtraUri, args);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // -1 is kept when there are no arguments, and the switch's default turns it into the
        // unused-files popup.
        int typeOfPopup = -1;
        Uri uri = null;
        Bundle args = getArguments();
        if(args != null) {
            typeOfPopup = args.getInt(PopupDialogExtra);
            uri = args.getParcelable(PopupDialogExtraUri);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Outside taps do not dismiss the popup. The window background is made transparent so
            // only the tinted background set on the root view is visible.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null)
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Type intent = null;

        // Indexes 0 to 4 pick the matching constant; any other value, including the -1 above,
        // gives PREMIUM_POPUP_UNUSED_FILES.
        switch (typeOfPopup) {
            case 0:
                intent = GoPremiumPopupDialog.Type.PREMIUM_POPUP_5_GB;
                break;
            case 1:
                intent = GoPremiumPopupDialog.Type.PREMIUM_POPUP_UNUSED_FILES;
                break;
            case 2:
                intent = GoPremiumPopupDialog.Type.PREMIUM_POPUP_3_MONTHS;
                break;
            case 3:
                intent = GoPremiumPopupDialog.Type.PREMIUM_POPUP_PERSONAL;
                break;
            case 4:
                intent = GoPremiumPopupDialog.Type.PREMIUM_POPUP_PERSONAL_OS;
                break;
            default:
                intent = GoPremiumPopupDialog.Type.PREMIUM_POPUP_UNUSED_FILES;
        }

        // Applies only when the device is neither a tablet nor a large screen. A null activity
        // here throws inside the try and the exception is swallowed.
        if (!DialogUtils.isTablet(BaseApplication.get(), false) && !AppUtils.isLargeScreen(getActivity())) {
            Activity activity = getActivity();
            // keep the popup in portrait; failures are ignored
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }
        }

        int colorId = GoPremiumPopupDialog.Type.getBackgroundColorId(intent);

        // The personal OS popup ignores its enum colour and uses white on a dark theme and the
        // 303030 colour otherwise.
        if (intent == Type.PREMIUM_POPUP_PERSONAL_OS && getActivity() != null) {
            colorId = ThemeUtils.isDarkTheme(getActivity()) ? R.color.white : R.color.color_303030;
        }

        rootView = inflater.inflate(Type.getLayoutId(intent), container);

        // The shared background drawable is tinted with the chosen colour.
        rootView.setBackground(AppUtils.getTintedDrawable(R.drawable.go_premium_background, ContextCompat.getColor(BaseApplication.get(), colorId)));

        button = (Button) rootView.findViewById(Type.getButtonId(intent));
        titleSecondView = (TextView) rootView.findViewById(Type.getTitleSecondId(intent));
        descriptionView = (TextView) rootView.findViewById(Type.getDescriptionId(intent));
        closeButton = (AppCompatImageView) rootView.findViewById(Type.getCloseButtonId(intent));
        titleFirstView = (TextView) rootView.findViewById(Type.getTitleFirstId(intent));
        subtitleView = (TextView) rootView.findViewById(Type.getSubtitleId(intent));

        // requireNonNull throws when the fragment is detached. The launch intent read here is used
        // again by the button listener and the analytics step.
        Intent intent1 = Objects.requireNonNull(getActivity()).getIntent();

        // The host of the activity's launch data wins, and the argument link's host is used only
        // when that host is missing or empty. For example, an activity opened with data whose host
        // is screen gives promoSource screen even if the argument link has another host.
        if (intent1 != null) {
            Uri data1 = intent1.getData();
            if (data1 != null) {
                promoSource = data1.getHost();
            }
        }

        if (TextUtils.isEmpty(promoSource)) {
            if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
                promoSource = uri.getHost();
            }
        }

        // Listens for license changes so the popup can close itself through onLicenseChanged.
        licenseReceiver = new LicenseChangeReceiver(this);
        licenseReceiver.register();

        // The promotion key for the product lookup is the Type's own key, replaced by promoSource
        // when there is one. It becomes promo_popup_personal_notification when promoSource is
        // screen.
        String value = Type.getPurchasedFrom(intent);
        if (!TextUtils.isEmpty(promoSource)) {
            value = promoSource;
        }

        if ("screen".equalsIgnoreCase(promoSource)) {
            value = "promo_popup_personal_notification";
        }

        SubscriptionProduct product = new InAppConfig(MonetizationUtils.getPromoConfig(value)).getPlan(InAppPurchaseApi.IapType.premium);

        // A missing plan is only reported, and the code continues with an empty SKU.
        if (product == null) {
            Debug.reportUnexpected();
        }

        // The monthly SKU is preferred; the yearly one is used when the plan has no monthly id.
        String subscriptionID = product != null ? product.getMonthlyId() : "";

        if (product != null && TextUtils.isEmpty(subscriptionID)) {
            subscriptionID = product.getYearlyId();
        }

        InAppPurchaseApi.Price skuDetails = null;
        skuDetails = GooglePlayInAppPurchases.getPriceFromCache2(subscriptionID);

        // Read here only to be sent with the personal promo analytics event, with 0 as the default
        // passed in.
        int screenVariant = TagManager.getInt("personal_promotion_screen_variant", 0);
        // Caller-preset texts win. Only empty ones take the Type defaults, and the button falls
        // back to the static default label.
        if (TextUtils.isEmpty(titleFirstText)) {
            titleFirstText = Type.getTitleFirstText(intent);
        }

        if (TextUtils.isEmpty(titleSecondText)) {
            titleSecondText = Type.getTitleSecondText(intent);
        }

        if (TextUtils.isEmpty(descriptionText)) {
            descriptionText = Type.getDescriptionText(intent);
        }

        if (TextUtils.isEmpty(buttonText)) {
            buttonText = GoPremiumPopupDialog.defaultButtonText;
        }

        // Three-month promotion: the first title is rebuilt from the cached price when there is
        // one.
        if ("promo_popup_3_months".equalsIgnoreCase(Type.getPurchasedFrom(intent))) {
            String durationOfPopupPromo = null;
            String priceOfPopupPromo = null;

            if (skuDetails != null) {
                // The default duration is three months, and it is kept when the product has no
                // introductory period or the period cannot be parsed.
                durationOfPopupPromo = BaseApplication.get().getResources().getQuantityString(R.plurals.months_plurals, 3, 3);
                try {
                    String introductoryPeriod = skuDetails.introductoryPricePeriod();
                    if (!TextUtils.isEmpty(introductoryPeriod)) {
                        // drop the leading designator, then split into count and unit
                        String period = introductoryPeriod.substring(1);
                        // For a period of P3M the substring is 3M, which gives unit M and count 3.
                        // A compound period such as P1Y2M makes parseInt fail on 1Y2, and the
                        // catch keeps the three-month default.
                        durationOfPopupPromo = MonetizationUtils.getPeriodText(String.valueOf(period.charAt(period.length() - 1)), Integer.parseInt(period.substring(0, period.length() - 1)));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }

                // The price is formatted even when period parsing failed, so a failed parse
                // changes only the duration.
                priceOfPopupPromo = MonetizationUtils.formatPrice(skuDetails.getPriceFormatted(), true);
            }

            // Both parts are needed; otherwise the Type's prebuilt title remains.
            if (!TextUtils.isEmpty(durationOfPopupPromo) && !TextUtils.isEmpty(priceOfPopupPromo)) {
                titleFirstText = BaseApplication.get().getString(R.string.go_premium_popup_title_promo_first, durationOfPopupPromo, priceOfPopupPromo);
            }
        } else if ("promo_popup_personal".equalsIgnoreCase(Type.getPurchasedFrom(intent)) ||
                "promo_popup_personal_notification".equalsIgnoreCase(Type.getPurchasedFrom(intent))) {
            // Personal types show descriptionText in the bottom description and the preset
            // descriptionAboveButtonText above the button, because their main description slot
            // takes personalMessage below.
            ViewUtils.setText((TextView) rootView.findViewById(R.id.bottom_description), descriptionText);
            ViewUtils.setText(titleSecondView, titleSecondText);
            ViewUtils.setText((TextView) rootView.findViewById(R.id.description_above_button), descriptionAboveButtonText);
        } else if ("promo_popup_50_gb".equalsIgnoreCase(value)) {
            // Replaces any preset or default button text with the fixed positive label.
            buttonText = getString(R.string.go_premium_popup_button_positive);
            ViewUtils.setText(titleSecondView, titleSecondText);
        } else if (uri != null) {
            titleFirstText = uri.getQueryParameter("titleFirst");
            titleSecondText = uri.getQueryParameter("titleSecond");
            subtitleText = uri.getQueryParameter("subtitle");
            descriptionText = uri.getQueryParameter("description");
            buttonText = uri.getQueryParameter("button");

            if (!TextUtils.isEmpty(titleSecondText)) {
                ViewUtils.setVisible(titleSecondView);
            } else {
                ViewUtils.setGone(titleSecondView);
            }

            if (!TextUtils.isEmpty(subtitleText)) {
                ViewUtils.setVisible(subtitleView);
            } else {
                ViewUtils.setGone(subtitleView);
            }
        }

        ViewUtils.setText(titleFirstView, titleFirstText);

        // Personal types put personalMessage in the description view, while the others parse
        // descriptionText as HTML.
        if ("promo_popup_personal".equalsIgnoreCase(Type.getPurchasedFrom(intent)) ||
                "promo_popup_personal_notification".equalsIgnoreCase(Type.getPurchasedFrom(intent))) {
            ViewUtils.setText(descriptionView, personalMessage);
        } else {
            ViewUtils.setText(descriptionView, Html.fromHtml(descriptionText));
        }

        ViewUtils.setText(subtitleView, subtitleText);
        ViewUtils.setText(button, buttonText);

        final Type popupType = intent;
        // Tapping the button opens the go-premium screen through startPurchase, and the listener
        // does not dismiss the popup.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("promo_popup_personal".equalsIgnoreCase(promoSource)) {
                    if (intent1 != null) {
                        intent1.hasExtra("notification_from_alarm");
                    }
                }
                startPurchase(popupType);
            }
        });

        // The personal OS popup gets a gray-tinted close icon to go with its colour override
        // above.
        if (intent == Type.PREMIUM_POPUP_PERSONAL_OS && getActivity() != null) {
            Drawable closeImageSrc = AppUtils.getTintedDrawable(R.drawable.ic_close_white, ContextCompat.getColor(BaseApplication.get(), R.color.color_b3b3b3));
            closeButton.setImageDrawable(closeImageSrc);
        }

        // Closing goes through dismiss, so onDismiss releases the receiver and handles the host
        // activity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Popups from the personal promo link send personal_promo_shown with the type key, how the
        // popup was opened and the screen variant. opened_from is Personal promo notification when
        // the launch intent carries notification_from_alarm, and Auto otherwise.
        AnalyticsEvent events = null;
        if ("promo_popup_personal".equalsIgnoreCase(promoSource)) {
            String typeOfMsg = "Auto";
            if (intent1 != null && intent1.hasExtra("notification_from_alarm")) {
                typeOfMsg = "Personal promo notification";
            }
            events = Analytics.createEvent("personal_promo_shown");
            events.putParam("promo_popup", Type.getPurchasedFrom(intent));
            events.putParam("opened_from", typeOfMsg);
            events.putParam("personal_promotion_screen_variant", screenVariant);
        } else {
            // Every other popup sends only its Type's promotion key.
            events = Analytics.createEvent("promo_popup_shown");
            events.putParam("promo_popup", Type.getPurchasedFrom(intent));
        }
        events.sendMsEvent();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // onDestroy, onDismiss and onLicenseChanged all release the receiver. The null check and
        // reset let whichever runs first do it, and the others skip.
        if (licenseReceiver != null) {
            BroadcastHelper.localBroadcastManager.unregisterReceiver(licenseReceiver);
            licenseReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (licenseReceiver != null) {
            BroadcastHelper.localBroadcastManager.unregisterReceiver(licenseReceiver);
            licenseReceiver = null;
        }

        Activity activity = getActivity();

        // finishOnDismiss is static, so it reflects the last value set after newInstance.
        if (finishOnDismiss) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } else {
            // Only a file browser host refreshes its popups, and only when the popup came from the
            // screen link.
            if (activity instanceof FileBrowserActivity && "screen".equalsIgnoreCase(promoSource)) {
                // The popups that the promo screen link held back run now.
                ((FileBrowserActivity) activity).updatePopups(false, false);
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onLicenseChanged(boolean hasLicense, int accountType) {
        // dismissAllowingStateLoss is used because a license broadcast can arrive after the host
        // has saved its state, where a plain dismiss would throw.
        if (licenseReceiver != null) {
            BroadcastHelper.localBroadcastManager.unregisterReceiver(licenseReceiver);
            licenseReceiver = null;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, after the dialog window exists. A 0.8 dim darkens the screen behind the
        // popup.
        final Window window = getDialog().getWindow();

        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();

            if (params != null) {
                params.dimAmount = 0.8f;
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager,
                     @Nullable String tag) {
        // A show after the host's state is saved throws. That case is dropped silently and any
        // other failure is reported; either way nothing reaches the caller and the popup is not
        // shown.
        try {
            super.show(manager, tag);
        } catch (Throwable t) {
            String message = t.getMessage();
            //noinspection StatementWithEmptyBody
            if (message != null && message.contains("after onSaveInstanceState")) {
                // is there a way to do it without text scanning?
            } else {
                Debug.reportException(t);
            }
        }
    }

    /**
     * The popup's offer is bought on the go-premium screen; the purchase is tracked as coming from
     * the notification that opened the popup.
     */
    public void startPurchase(@NonNull Type type) {
        // A detached popup does nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        PremiumScreenShown screenShown = new PremiumScreenShown();
        // Both personal types are tracked as the personal promo notification source, and all other
        // types as the general promo notification source.
        boolean personal = type == Type.PREMIUM_POPUP_PERSONAL || type == Type.PREMIUM_POPUP_PERSONAL_OS;
        screenShown.setSource(personal ? PremiumTracking.Source.NOTIFICATION_PERSONAL_PROMO : PremiumTracking.Source.NOTIFICATION_PROMO);
        GoPremiumActivity.startGoPremium(activity, screenShown);
    }

    /**
     * Shows the personal-plan popup for a promo link: the texts are filled from the price of the
     * promo's product (its in-app config), or with the error texts when the price or the network
     * is missing.
     */
    public void showForUri(Uri uri, FragmentManager fragmentManager) {
        promoName = "promo_popup_personal";
        // The link's host is the promotion key for the config lookup, as in onCreateView.
        promoName = uri.getHost();

        String promotionKey = promoName;
        SubscriptionProduct product = new InAppConfig(MonetizationUtils.getPromoConfig(promotionKey)).getPlan(InAppPurchaseApi.IapType.premium);
        // Without a plan, nothing is shown and no preferences are written.
        if (product == null) {
            Debug.reportUnexpected();
            return;
        }

        // The monthly SKU is preferred, and the yearly one is used when the monthly id is empty.
        String derivedSubscribeSku = product.getMonthlyId();

        if (TextUtils.isEmpty(derivedSubscribeSku)) {
            derivedSubscribeSku = product.getYearlyId();
        }

        // look up the price details for the SKU
        InAppPurchaseApi.Price skuDetails = null;
        skuDetails = GooglePlayInAppPurchases.getPriceFromCache2(derivedSubscribeSku);

        String priceTextOrig = null;
        String priceText = null;
        String title = null;
        String message = null;

        // The offer texts need both a cached price and a network connection; otherwise the error
        // texts are used.
        if (skuDetails != null && NetworkUtils.isNetworkAvailable()) {
            title = BaseApplication.get().getString(R.string.go_personal_office_title_v2);

            // The non-discounted price is shown only when there is an introductory price;
            // otherwise an empty string fills that slot of the message.
            if (skuDetails.hasIntroductoryPrice()) {
                priceTextOrig = skuDetails.getPriceNonDiscountedFormatted(true);
            }

            if (priceTextOrig == null) {
                priceTextOrig = "";
            }

            priceText = skuDetails.getPriceFormatted();
            priceText = MonetizationUtils.formatPrice(priceText, true);

            // The message is formatted with the app name, the original price and the current
            // price.
            message = BaseApplication.get().getString(R.string.go_premium_personal_popup_msg, BaseApplication.get().getString(R.string.app_name), priceTextOrig, priceText);

            titleFirstText = title;
            personalMessage = message;
            // onCreateView treats an empty description as missing and fills in the Type's default,
            // which personal types show in the bottom description.
            descriptionText = "";

            descriptionAboveButtonText = BaseApplication.get().getString(R.string.go_premium_subtitle2);
        } else {
            // Without a network, the text above the button asks for a connection; with a network
            // but no price, it is cleared.
            if (!NetworkUtils.isNetworkAvailable()) {
                descriptionAboveButtonText = BaseApplication.get().getString(R.string.internet_required_to_upgrade);
            } else if (skuDetails == null) {
                // SKU details not available
                descriptionAboveButtonText = null;
            }

            title = BaseApplication.get().getString(R.string.go_premium_error);
            message = BaseApplication.get().getString(R.string.try_again_label);

            titleFirstText = title;
            // A single space is not empty, so onCreateView keeps it instead of the Type's default
            // description.
            descriptionText = " ";
            // The button carries the try-again label, and tapping it still goes through
            // startPurchase.
            buttonText = message;

        }
        // With no fragment manager the texts are set, but nothing is shown and no preferences
        // change.
        if (fragmentManager != null) {
            show(fragmentManager, "premiumPopupTag");

            SharedPreferences prefs = PersonalPromoNotifications.prefs;
            // The showed-once flag is written only the first time.
            if (!prefs.getBoolean("personal_promotion_showed_once", false)) {
                prefs.edit().putBoolean("personal_promotion_showed_once", true).apply();
            }

            long timeStamp = System.currentTimeMillis();

            // Each show records its time and resets personal_notification_showed_once to false.
            prefs.edit().putLong("last_time_shown", timeStamp)
                    .putBoolean("personal_notification_showed_once", false).apply();
        }
    }

}
