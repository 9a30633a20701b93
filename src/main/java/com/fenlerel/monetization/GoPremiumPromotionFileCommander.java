/*
 * Drives a go-premium promotion card whose colors, message, button text, close-button flag and
 * icon URL come from tag-manager strings read in initWithTagManager. onBindView first inflates the
 * image area, then applies those strings to the card views. Each string falls back to a default
 * when it is empty or can't be parsed. A custom icon URL makes getCardDrawable return a wrapper
 * that shows the receipt drawable until CardIconCallback swaps in the downloaded bitmap. Purchase
 * starts go to GoPremiumActivity with a referral string.
 */
package com.fenlerel.monetization;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.agitation.AgitationCard;
import app.connect.BitmapLoader;
import app.connect.WrapperDrawable;
import app.premium2.GoPremiumActivity;
import app.util.FontUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.office.monetization.GoPremiumPromotion;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;

public class GoPremiumPromotionFileCommander extends GoPremiumPromotion implements AgitationCard {

    public static final String INTENT_EXTRA_START_PURCHASE_FROM_CARD = "purchase_from_card";

    /**
     * Keys passed to getGtmString; each fills the field of the matching name below.
     */
    private static final String TAG_MANAGER_FEATURE_BANDEROL_BACKGROUND_COLOR = "banderolBackgroundColor";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_TEXT_COLOR = "banderolTextColor";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_CARD_MESSAGE = "banderolCardMessage";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_ACTION_BUTTON_TEXT = "banderolActionButtonText";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_SHOULD_SHOW_CLOSE_BUTTON = "banderolShouldShowCloseButton";
    private static final String TAG_MANAGER_FEATURE_BANDEROL_CUSTOM_ICON_URL = "banderolCustomIconUrl";

    /**
     * These stay null until initWithTagManager runs; null or empty means the default is used.
     */
    public String banderolBackgroundColor;
    public String banderolTextColor;
    public String banderolCardMessage;
    public String banderolActionButtonText;
    /**
     * Kept as the raw string and only turned into a boolean in
     * shouldShowCloseButtonOnNextWindowFocusGain.
     */
    private String banderolShouldShowCloseButton;
    public String banderolCustomIconUrl;

    /**
     * prefs may be null, as createInstance passes.
     */
    public GoPremiumPromotionFileCommander(@Nullable SharedPreferences prefs) {
        super(prefs);
    }

    @Override
    public boolean useMessageForTitle() {
        return true;
    }

    @Override
    public String getActionButtonText() {
        // A null or empty configured label falls back to the fc_go_premium_action string resource.
        return !TextUtils.isEmpty(banderolActionButtonText) ? banderolActionButtonText : BaseApplication.get().getString(R.string.fc_go_premium_action);
    }

    /**
     * Without a URL the receipt drawable is returned as is. With one, a WrapperDrawable around the
     * receipt drawable is returned at once and its content is replaced only if the load succeeds.
     * Each call starts a new load.
     */
    public Drawable getCardDrawable() {
        Drawable defaultDrawable = DialogUtils.getDrawable(null, R.drawable.receipt);
        if (TextUtils.isEmpty(banderolCustomIconUrl)) {
            return defaultDrawable;
        } else {
            WrapperDrawable wrapper = new WrapperDrawable(defaultDrawable);
            BitmapLoader.loadBitmap(banderolCustomIconUrl, new CardIconCallback(wrapper));
            return wrapper;
        }
    }

    @Override
    public void initWithTagManager() {
        banderolBackgroundColor = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_BACKGROUND_COLOR, null);
        banderolTextColor       = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_TEXT_COLOR,       null);
        banderolCardMessage     = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_CARD_MESSAGE,     null);
        banderolActionButtonText = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_ACTION_BUTTON_TEXT, null);
        banderolShouldShowCloseButton = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_SHOULD_SHOW_CLOSE_BUTTON, null);
        banderolCustomIconUrl = getGtmString(TAG_MANAGER_FEATURE_BANDEROL_CUSTOM_ICON_URL, null);

        // The banderol fields are all assigned before the superclass's own initialization runs.
        super.initWithTagManager();
    }

    /**
     * Empty, so refreshFromUI has no effect either.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void refreshFromUI() {
        this.refresh();
    }

    @Override
    public boolean shouldShowCloseButtonOnNextWindowFocusGain() {
        // Boolean.valueOf is true only for "true" in any letter case; null or any other text gives
        // false.
        return Boolean.valueOf(banderolShouldShowCloseButton);
    }

    @Override
    public void featureShown(@Nullable LannoVioData data) {
    }

    @Override
    public void onBindView(@NonNull ViewGroup view) {

        // The image area is inflated before any card views are looked up or styled.
        setLayoutAndCardResource(view);

        View action = view.findViewById(R.id.go_premium_btn);
        TextView tvDesc = (TextView) view.findViewById(R.id.go_premium_text);
        TextView tvOk = (TextView) view.findViewById(R.id.go_premium_action);
        view.findViewById(R.id.close_button);
        // null marks "no color"; a null or non-hex value throws during parsing and leaves it unset.
        Integer bgColor = null;
        try {
            // A null, "#"-prefixed or non-hex value throws here and leaves bgColor null, so no
            // color is set. For example, "1e88e5" parses to 0x1e88e5. The mask keeps the low 24
            // bits, and OR-ing 0xff000000 makes it fully opaque, giving 0xff1e88e5. Any alpha in
            // the string is dropped, and a value above 7fffffff overflows int and throws.
            bgColor = Integer.valueOf(banderolBackgroundColor, 16);
            bgColor = bgColor & 0xffffff;
            bgColor = bgColor | 0xff000000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bgColor != null)
            try {
                action.setBackgroundColor(bgColor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        Integer textColor = null;
        try {
            // Same parsing as the background color; a valid value is applied to both the message
            // and the button label.
            textColor = Integer.valueOf(banderolTextColor, 16);
            textColor = textColor & 0xffffff;
            textColor = textColor | 0xff000000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (textColor != null)
            try {
                tvDesc.setTextColor(textColor);
                tvOk.setTextColor(textColor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        FontUtils.applyTypeface(tvDesc, "Roboto-Light");
        FontUtils.applyTypeface(tvOk, "Roboto-Medium");
        tvOk.setText(getActionButtonText());
        // A non-empty configured message takes precedence over the superclass's getMessage.
        String message = !TextUtils.isEmpty(banderolCardMessage) ? banderolCardMessage : getMessage();
        tvDesc.setText(message);
    }

    public void setLayoutAndCardResource(@NonNull ViewGroup cardView) {
        ViewGroup contImage = (ViewGroup) cardView.findViewById(R.id.go_premium_image_container);

        //set layout
        if (isUsage()) {
            // isUsage selects the plain image layout; otherwise the discount layout is used and
            // gets the discount badge text.
            LayoutInflater.from(activity).inflate(R.layout.fb_go_premium_card_image_default, contImage);
        } else {
            // inflate with a non-null root attaches the layout and returns the root, so the lookup
            // below searches the container that now holds the discount layout.
            ViewGroup viewImageDesc = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fb_go_premium_card_image_discount, contImage);
            //there is another id for discount text
            ((TextView) viewImageDesc.findViewById(R.id.go_premium_text_d)).setText(getDiscountBadge());
        }

        // The image view is only touched when a custom icon URL is configured; otherwise the
        // inflated layout's own image stays.
        if (!TextUtils.isEmpty(banderolCustomIconUrl)) {
            ((ImageView)cardView.findViewById(R.id.go_premium_image)).setImageDrawable(getCardDrawable());
        }
    }

    @Override
    public void startGoPremiumActivity(@NonNull String refer) {
        GoPremiumActivity.startFcSubscriptionsWithSource(activity, refer);
    }

    @Override
    public void startGoPremiumActivity(@NonNull PremiumScreenShown source) {
        Debug.assertNow();
        // The enum-like source value's toString becomes the referral string.
        GoPremiumActivity.startFcSubscriptionsWithSource(activity, source.getSource().toString());
    }

    /**
     * Holds the wrapper handed out by getCardDrawable. On success it puts in the bitmap, and on
     * error it does nothing, so the receipt drawable stays.
     */
    private static final class CardIconCallback implements BitmapLoader.BitmapCallback {
        private final WrapperDrawable wrapper;

        public CardIconCallback(WrapperDrawable wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // Passing the app resources lets the bitmap scale by the display density.
            BitmapDrawable drawable = new BitmapDrawable(BaseApplication.get().getResources(), bitmap);
            wrapper.setDrawable(drawable);
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Builds the promotion with no SharedPreferences.
     */
    public static GoPremiumPromotion createInstance() {
        return new GoPremiumPromotionFileCommander(null);
    }
}
