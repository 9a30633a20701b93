/*
 * Shows a premium subscription offer as a bottom sheet with monthly and yearly plans, and closes
 * with a result for the caller. onCreateImpl reads the "PurchasedFrom" extra and builds a price
 * request from the trial popup config. For auto-shown sources it lays out right away with
 * INIT_LOAD; otherwise a blinking placeholder stays until resetPricesAndShowButtonsPrv passes a
 * reload reason. initTrialViewsAfterLoad looks up both store prices, sets the shared redirectToGP
 * flag, and then calls the row, subtitle, hint, button and save-label setters, which all branch on
 * that flag and on useProLayout. The sheet closes through the close button, by dragging it hidden,
 * or by pressing back.
 */
package com.fenlerel.files.GoPremium;

import com.fenlerel.android.BaseApplication;
import app.gopremium.GoPremiumTrialActivity;
import app.util.IntentHelper;
import app.premium.config.SubscriptionProduct;
import app.premium.config.InAppConfig;
import app.premium2.PremiumPurchaseUtils;
import app.prefsync.PrefsUtils;
import app.features.FeatureFlags;
import app.tagmanager.TagManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenlerel.registration2.types.PremiumFeatures;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.fenlerel.android.ads.AdsManager;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceInfoProvider;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.files.onboarding.OnBoardingActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi.IapType;
import com.fenlerel.registration2.InAppPurchaseApi.Price;
import com.fenlerel.registration2.InAppPurchaseApi.SubscriptionPriceRequest;
import com.fenlerel.registration2.LicenseManager;
import eula.EulaUtils;

import app.util2.DimensionUtils;
import app.util2.AppUtils;

@Deprecated
public class GoPremiumFCMonthYearBottomSheet extends GoPremiumTrialActivity
{
	/**
	 * Tag manager key for the save percentage used when both plans come only from static config;
	 * setSaveLabel falls back to 50 when the key is unset.
	 */
	private static final String TAG_MANAGER_DEFAULT_TRIAL_SAVED_PERCENT = "trialPopupDefaultSavedPercent";
	/**
	 * Reason passed by onCreateImpl for the first layout. Only with this reason does a missing
	 * monthly and yearly price close the screen instead of showing fallback texts.
	 */
	private static final int INIT_LOAD = -1;

	/**
	 * Source action from the "PurchasedFrom" extra, or null when the extra is absent. It is
	 * compared as the argument of equals on string literals, so null simply matches nothing.
	 */
	@Nullable private String purchasedFrom;
	// Set when the pro layout is reloaded for a trial related reason
	private boolean redirectToGP = false;

	/**
	 * Shared by the close button and the drag-to-hidden callback. It reports RESULT_OK, finishes
	 * with the animation, and records EULA acceptance only when it is not already recorded.
	 */
	private void finishAndSetResult()
	{
		setResult(Activity.RESULT_OK);
		finishWithAnimation(true);
		if (!EulaUtils.isAccepted())
		{
			EulaUtils.saveAcceptance();
		}
	}

	/**
	 * Adapts startBuyMonthIAP to the click listener signature; the clicked view is ignored.
	 */
	private void buyMonth(View view)
	{
		startBuyMonthIAP();
	}

	/**
	 * Adapts startBuyYearIAP to the click listener signature; the clicked view is ignored.
	 */
	private void buyYear(View view)
	{
		startBuyYearIAP();
	}

	/**
	 * True only for the seven listed sources. It decides whether onCreateImpl lays out at once
	 * without waiting for a reload, and whether back also calls finishActivity.
	 */
	private boolean isAutoShown()
	{
		return "Auto prompt for trial".equals(purchasedFrom) ||
				"Auto prompt for trial on return to app".equals(purchasedFrom) ||
				"ONBOARDING_EULA_FRAGMENT".equals(purchasedFrom) ||
				"AdditionalTrialFromImages".equals(purchasedFrom) ||
				"AdditionalTrialFromVideo".equals(purchasedFrom) ||
				"AdditionalTrialFromMusic".equals(purchasedFrom) ||
				"AdditionalTrialFromDelete".equals(purchasedFrom);
	}

	/**
	 * Detaches the listener from the tapped view before finishing, so further taps on that view do
	 * nothing while the finish animation runs.
	 */
	private void dismissSheet(View view)
	{
		if (view != null) {
			view.setOnClickListener(null);
		}
		finishAndSetResult();
	}

	/**
	 * Main button action while redirectToGP is set; it runs the inherited
	 * billingUnavailableResolution instead of starting a purchase.
	 */
	private void notifyBillingUnavailable(View view)
	{
		billingUnavailableResolution.run();
	}


	/**
	 * Launches the sheet only when the provider reports that an upgrade to premium is possible.
	 * Otherwise the caller itself is closed: an OnBoardingActivity through
	 * finishWithResult(RESULT_OK, null), and any other activity through finish.
	 */
	public static void startForResult(final Activity c, int requestCode, String sourceAction)
	{
		if (LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium() ) {

			Intent launchActivity = new Intent(c, GoPremiumFCMonthYearBottomSheet.class);

			launchActivity.putExtra("PurchasedFrom", sourceAction);

			IntentHelper.startActivityForResultSafe(c, launchActivity, requestCode);
		} else {
            if (c instanceof OnBoardingActivity) {
                ((OnBoardingActivity) c).finishWithResult(Activity.RESULT_OK, null);
            }else {
                c.finish();
            }
        }

	}

	@Override
	public void finishGoPremium()
	{
		setResult(Activity.RESULT_OK);
		finishActivity();
	}

	/**
	 * Left empty; price texts are written by the setters that initTrialViewsAfterLoad calls.
	 */
	@Override
	public void setPrices()
	{
	}

	/**
	 * Placeholder block that blinks while prices load. It may be null when the layout lacks that
	 * id, and initTrialViewsAfterLoad checks for this.
	 */
	@Nullable
	public View getPlaceholdersView()
	{
		return findViewById(R.id.constraint_placeholders);
	}

	@Override
	public int getLayout()
	{
		return R.layout.go_premium_fc_trial_yearly_monthly;
	}


	/**
	 * Does nothing unless _extra and its forcedProductDef exist; onCreateImpl sets both before any
	 * call. reason is INIT_LOAD on the first layout, or the value forwarded by
	 * resetPricesAndShowButtonsPrv on a reload.
	 */
	public void initTrialViewsAfterLoad(int reason)
	{
		if (_extra != null && _extra.forcedProductDef != null)
		{
			// Premium plan from the forced config. When it is null, both prices stay null and the
			// setters fall back to their static or no-price branches.
			final SubscriptionProduct dialog = _extra.forcedProductDef.getPlan(IapType.premium);

			Price monthly = null;
			Price yearly = null;

			// The placeholder animation is cleared before the view is hidden, so the blink stops.
			final View placeholders = getPlaceholdersView();
			if (placeholders != null)
			{
				//stop pulsating animation
				placeholders.setAnimation(null);
				ViewUtils.setGone(placeholders);
			}

			if (dialog != null)
			{
				// Each id is resolved for the current IAP provider, and either lookup may give
				// null; setters treat a null price as a missing plan.
				yearly = PremiumPurchaseUtils.getPriceForStore(dialog.getYearlyId(), FeatureFlags.getIapProvider());
				monthly = PremiumPurchaseUtils.getPriceForStore(dialog.getMonthlyId(), FeatureFlags.getIapProvider());
			}

			// Recomputed on every call, so a later reload with another reason clears the flag. It
			// must be set before the setters below, since each reads it. For example, pro layout
			// with reason 60 gives true, and reason 5 gives false.
			redirectToGP = useProLayout() && ( reason == 3 || reason == 60);


			// A first load with no prices closes the screen with RESULT_OK. On a reload the code
			// falls through, and the setters show generic titles and hide price texts.
			if(monthly == null && yearly == null && reason == INIT_LOAD)
			{
					setResult(Activity.RESULT_OK);
					finishActivity();
				return;
			}

			// Each setter looks up its own views and returns early when a required view is absent,
			// so a layout without some rows still loads.
			setRow1Title(monthly, yearly);
			setRow2Title(monthly, yearly);
			setSubtitleAndHint(monthly, yearly);
			setBottomHint(monthly, yearly, dialog);
			setBuyButtons(monthly, yearly, dialog);
			setSaveLabel(monthly, yearly, dialog);

			// features
			int iconSize = DimensionUtils.dpToPx(24.0F);
			@ColorInt int iconTint = ContextCompat.getColor(this, R.color.color_00569a_ffffff);
			Drawable iconDrawable = AppUtils.getTintedDrawable(R.drawable.ic_check, iconTint);
			iconDrawable.setBounds(0,0, iconSize, iconSize);
			TextView point1 = (TextView)findViewById(R.id.go_premium_point1);
			TextView point2 = (TextView)findViewById(R.id.go_premium_point2);
			TextView point3 = (TextView)findViewById(R.id.go_premium_point3);
			TextView point4 = (TextView)findViewById(R.id.go_premium_point4);

			// All rows are made visible first and then hidden per layout below, so a reload that
			// changes useProLayout or the CONVERT feature restores rows hidden earlier.
			ViewUtils.setVisible(point1);
			ViewUtils.setVisible(point2);
			ViewUtils.setVisible(point3);
			ViewUtils.setVisible(point4);

			// The pro layout puts the 1200 figure text in point1 and fixed text in point3. The
			// regular layout puts the 1200 text in point3 and hides point1. In both layouts the
			// row carrying the 1200 text is hidden when CONVERT is disabled.
			if (useProLayout()) {
				point1.setText(String.format(getString(R.string.go_premium_fc_trial_point5), 1200));
				if(!PremiumFeatures.CONVERT.isEnabled()){
					ViewUtils.setGone(point1);
				}
				point3.setText(R.string.go_premium_fc_trial_point6);
			} else {
				point3.setText(getString(R.string.go_premium_fc_trial_point3, 1200));
				if(!PremiumFeatures.CONVERT.isEnabled()){
					ViewUtils.setGone(point3);
				}
				AdsManager.isAdsDisabled();
				ViewUtils.setGone(point1);
			}
			
			// Builds the storage text from the number 50 and the localized GB unit, for example
			// "50 GB".
			point2.setText(getString(R.string.fc_gopremium_mscloud_row_msg, String.valueOf(50) + " " + getString(R.string.file_size_gb)));

			DeviceInfoProvider deviceInfoProvider = VersionCompatibilityUtils.getProvider();

			deviceInfoProvider.setCompoundDrawables(point1, iconDrawable, null, null, null);
			deviceInfoProvider.setCompoundDrawables(point2, iconDrawable, null, null, null);
			deviceInfoProvider.setCompoundDrawables(point3, iconDrawable, null, null, null);
			deviceInfoProvider.setCompoundDrawables(point4, iconDrawable, null, null, null);

			if(!PremiumFeatures.CONVERT.isEnabled()){
				if (useProLayout()) {
					ViewUtils.setGone(point1);
				} else {
					ViewUtils.setGone(point3);
				}
			}
			// The pro layout drops point4, so it shows at most three feature rows.
			if (useProLayout()) {
				ViewUtils.setGone(point4);
			}
			// The close button goes through dismissSheet and so ends with RESULT_OK.
			findViewById(R.id.close).setOnClickListener(_closeCallerButtonListener);

			if ((("Auto prompt for trial".equals(purchasedFrom) && TagManager.getBoolean("showInterstitialAdAppOpen", false)) ||
					"Auto prompt for trial on return to app".equals(purchasedFrom)) &&
							!useProLayout()) {
				AdsManager.isAdsDisabled();
			}
		}
	}

	/**
	 * Checks in order: pro layout or redirect; promo; a monthly intro price; a yearly intro price;
	 * no prices at all; and otherwise the trial title with its day count. The first match wins.
	 */
	public void setRow1Title(@Nullable Price monthly, @Nullable Price yearly)
	{
		final TextView row1Title = (TextView)findViewById(R.id.go_premium_row1_title);
		if (row1Title == null)
		{
			return;
		}

		if(useProLayout() || redirectToGP){
			row1Title.setText(R.string.go_personal_popup_title_first);
		} else if (hasPromo())
		{
			row1Title.setText(R.string.go_premium_popup_subtitle_unused_files);
		}
		else if (monthly != null && monthly.hasIntroductoryPrice())
		{
			row1Title.setText(R.string.go_premium_monthly_title);
		}
		else if (yearly != null && yearly.hasIntroductoryPrice())
		{
			row1Title.setText(R.string.go_premium_year_title);
		}
		else if(yearly == null && monthly == null){
			row1Title.setText(R.string.go_personal_popup_title_first);
		} else
		{
			int trialLength = getFreeTrialDays(monthly, yearly);
			row1Title.setText(getString(R.string.go_premium_monthly_yearly_title1, trialLength));
		}

		ViewUtils.setVisible(row1Title);
	}

	/**
	 * Takes the yearly trial length first and uses the monthly one only when the yearly one is 0
	 * or missing. For example, yearly 0 and monthly 14 give 14. If the result is still 0 outside a
	 * redirect and Debug.reportIf returns true, a tag manager default (7 when unset) is used: the
	 * yearly key when a yearly price exists, otherwise the monthly key.
	 */
	private int getFreeTrialDays(@Nullable Price monthly, @Nullable Price yearly){
		int trialDays = yearly != null ? yearly.getFreeTrialPeriodInDays() : 0;
		trialDays = trialDays == 0 && monthly != null ? monthly.getFreeTrialPeriodInDays() : trialDays;

		if (Debug.reportIf(!redirectToGP && trialDays == 0, "M: " + monthly + " Y: " + yearly)){
			if (yearly != null) {
				trialDays = TagManager.getInt("trialPopupDefaultTrialPeriodYearly", 7);
			} else {
				trialDays = TagManager.getInt("trialPopupDefaultTrialPeriodMonthly", 7);
			}
		}

		return trialDays;
	}

	/**
	 * Checks in order: pro layout, redirect, promo, a monthly intro price, a yearly intro price,
	 * no prices, and otherwise the generic title. In the promo branch the price shown comes from
	 * yearly when present and from monthly only when yearly is absent.
	 */
	public void setRow2Title(@Nullable Price monthly, @Nullable Price yearly){
		final TextView row2Title = (TextView)findViewById(R.id.go_premium_row2_title);
		if (row2Title == null)
		{
			return;
		}
		if (useProLayout()) {
			row2Title.setText(R.string.fc_premium_plus_edition);
		} else if (redirectToGP) {
			row2Title.setText(R.string.premium);
		} else if (hasPromo())
		{
			boolean monthPeriod = false;
			String price = null;
			String priceSum = null;

			if (yearly != null)
			{
				float discount = _promo.getDiscountYearlyFloat();
				price = yearly.getPriceFormatted();
				priceSum = yearly.hasIntroductoryPrice() ? yearly.getPriceNonDiscountedFormatted(true) : yearly.getPriceDiscountedAndFormatted(discount);

				// A currency string longer than one character selects smaller text sizes below.
				if (yearly.getCurrency() != null && yearly.getCurrency().length () > 1) {
					monthPeriod = true;
				}
			}
			else if (monthly != null)
			{
				float discount = _promo.getDiscountMonthlyFloat();
				price = monthly.getPriceFormatted();
				priceSum = monthly.hasIntroductoryPrice() ? monthly.getPriceNonDiscountedFormatted(true) : monthly.getPriceDiscountedAndFormatted(discount);

				if (monthly.getCurrency() != null && monthly.getCurrency().length () > 1) {
					monthPeriod = true;
				}
			}

			if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(priceSum))
			{
				if (monthPeriod)
				{
					int dimension;

					// Either price string longer than four characters selects the smallest size.
					// For example "$9.99", at 5 characters, gets the smallest size, and "€5" gets
					// the smaller one.
					if(price.length() > 4 || priceSum.length() > 4){
						dimension = R.dimen.goPremiumRow2TitleSize_smallest;
					} else {
						dimension = R.dimen.goPremiumRow2TitleSize_smaller;
					}

					row2Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimension));
				}

				row2Title.setText(price);

				final TextView row2Title1 = (TextView)findViewById(R.id.go_premium_row2_title_discount);
				if (row2Title1 != null)
				{
					if (monthPeriod)
					{
						row2Title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.goPremiumRow2DiscountTitleSize_small));
					}

					row2Title1.setText(priceSum);
					// The non-discounted or promo-discounted sum is drawn struck through next to
					// the price to pay.
					row2Title1.setPaintFlags(row2Title1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					ViewUtils.setVisible(row2Title1);
				}
			}
		}
		else if (monthly != null && monthly.hasIntroductoryPrice())
		{
			row2Title.setText(monthly.getPriceFormatted());
		}
		else if (yearly != null && yearly.hasIntroductoryPrice())
		{
			row2Title.setText(yearly.getPriceFormatted());
		}
		else if(yearly == null && monthly == null){
			row2Title.setText(R.string.premium);
		}
		else
		{
			row2Title.setText(R.string.go_premium_monthly_yearly_title2);
		}

		ViewUtils.setVisible(row2Title);
	}

	public boolean hasPromo()
	{
		return false;
	}

	/**
	 * Formats the resource with the price and bolds the first place where the price occurs in the
	 * result. If the price text does not occur there (indexOf gives -1), the string is returned
	 * without bold.
	 */
	private SpannableStringBuilder getSubtitlePrice(int resource, String price)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(getString(resource, price));
		int boldIndex = ssb.toString().indexOf(price);
		if(boldIndex >= 0) {
			ssb.setSpan(new StyleSpan(Typeface.BOLD), boldIndex, boldIndex + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	public void setSubtitleAndHint(@Nullable Price monthly, @Nullable Price yearly)
	{
		final TextView subTitle = (TextView)findViewById(R.id.go_premium_subtitle);
		final TextView hint = (TextView)findViewById(R.id.go_premium_subtitle_hint);

		if (subTitle == null)
		{
			return;
		}

		SpannableStringBuilder subTitleSSB = null;
		if (useProLayout() && !redirectToGP) {
			if(VersionCompatibilityUtils.isPriceOnlyMode()) {
				// The yearly plan is preferred for price-only mode, and monthly is used only when
				// yearly is missing.
				Price btnPriceToUse = yearly != null ? yearly : monthly;
				String priceFormatted = btnPriceToUse.getPriceNonDiscountedFormatted(true);
				String priceWithoutDiscount = btnPriceToUse.getPriceFormatted();
				// the full price, struck through when the price to pay differs from it
				subTitleSSB = new SpannableStringBuilder(priceFormatted);
				if (!priceFormatted.equals(priceWithoutDiscount)) {
					subTitleSSB.setSpan(new android.text.style.StrikethroughSpan(), 0, priceFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					subTitleSSB.append(" ").append(priceWithoutDiscount);
				}
			} else {
				subTitle.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
				// Outside price-only mode, the pro subtitle is the all-caps free label with the
				// trial day count from getFreeTrialDays, in a black sans-serif face.
				subTitleSSB = new SpannableStringBuilder(String.format(getString(R.string.fc_gopremium_label_free_allcaps), getFreeTrialDays(monthly, yearly)));
			}
		} else if (hasPromo())
		{
			if (yearly != null)
			{
				subTitleSSB = new SpannableStringBuilder(getString(R.string.fc_gopremium_yearly_price_2));
			}
			else if (monthly != null)
			{
				subTitleSSB = new SpannableStringBuilder(getString(R.string.fc_gopremium_monthly_price_3));
			}
		}
		else if (monthly != null && yearly != null)
		{
			subTitleSSB = getSubtitlePrice(R.string.go_premium_year_subtitle, yearly.getPriceFormatted());
		}
		else if (yearly != null)
		{
			if (yearly.hasIntroductoryPrice())
			{
				subTitleSSB = getSubtitlePrice(R.string.go_premium_yearly_subtitle2, yearly.getPriceNonDiscountedFormatted(true));
			}
			else
			{
				subTitleSSB = getSubtitlePrice(R.string.go_premium_year_subtitle, yearly.getPriceFormatted());
			}
		}
		else if (monthly != null)
		{
			if (monthly.hasIntroductoryPrice())
			{
				subTitleSSB = getSubtitlePrice(R.string.go_premium_monthly_subtitle2, monthly.getPriceNonDiscountedFormatted(true));
			}
			else
			{
				subTitleSSB = getSubtitlePrice(R.string.go_premium_monthly_subtitle, monthly.getPriceFormatted());
			}
		}

		// A redirect hides both views. A regular layout with no subtitle text keeps the space
		// (invisible) when some price exists and collapses it (gone) when none does. In the pro
		// layout both branches above always build text, so it is shown.
		if(redirectToGP) {
			ViewUtils.setGone(subTitle);
			ViewUtils.setGone(hint);
		}else if (!useProLayout() && (subTitleSSB == null || subTitleSSB.length() <= 0))
		{
			if (yearly != null || monthly != null)
			{
				ViewUtils.setInvisible(subTitle);
				ViewUtils.setInvisible(hint);
			}
			else
			{
				ViewUtils.setGone(subTitle);
				ViewUtils.setGone(hint);
			}
		}
		else
		{
			subTitle.setText(subTitleSSB);
			ViewUtils.setVisible(subTitle);
			ViewUtils.setVisible(hint);
		}
	}

	/**
	 * With both prices, the main button buys yearly and the secondary button buys monthly and
	 * shows the monthly price. With one price only that plan is offered. Without prices, the
	 * static plan flags pick the action. The main button is made visible in every case, including
	 * the reported case where no plan is found.
	 */
	public void setBuyButtons(@Nullable Price monthly, @Nullable Price yearly,
							   @Nullable SubscriptionProduct dialog)
	{
		final TextView buyMainButton = findViewById(R.id.go_premium_button_main);
		final TextView buySecondButton = findViewById(R.id.go_premium_button_secondary);
		if(buyMainButton  == null || buySecondButton  == null)
		{
			return;
		}


		final View.OnClickListener buyMonthListener = this::buyMonth;
		final View.OnClickListener buyYearListener = this::buyYear;
		final View.OnClickListener buyNoProSaltListener = this::notifyBillingUnavailable;

		if(redirectToGP)
		{
			ViewUtils.setGone(buySecondButton);
			buyMainButton.setOnClickListener(buyNoProSaltListener);
		}
		else if (monthly != null && yearly != null)
		{
			//two buttons
			buyMainButton.setOnClickListener(buyYearListener);
			// A null free trial period means the plan has no trial, so the label becomes
			// "continue"; otherwise the layout's own button text stays.
			if (yearly.getFreeTrialPeriod() == null) {
				buyMainButton.setText(R.string.continue_btn);
			}

			buySecondButton.setOnClickListener(buyMonthListener);
			buySecondButton.setText(getString(R.string.go_premium_trial_monthly_subscribe_price, monthly.getPriceFormatted()));
			ViewUtils.setVisible(buySecondButton);
		}
		else if (yearly != null)
		{
			//only yearly button
			buyMainButton.setOnClickListener(buyYearListener);
			if (yearly.getFreeTrialPeriod() == null) {
				buyMainButton.setText(R.string.continue_btn);
			}
			ViewUtils.setGone(buySecondButton);
		}
		else if (monthly != null)
		{
			//only monthly button
			buyMainButton.setOnClickListener(buyMonthListener);
			if (monthly.getFreeTrialPeriod() == null) {
				buyMainButton.setText(R.string.continue_btn);
			}
			ViewUtils.setGone(buySecondButton);
		}
		else if (dialog != null && dialog.isYearly())
		{
			//only yearly button - static
			buyMainButton.setOnClickListener(buyYearListener);
			buyMainButton.setText(R.string.continue_btn);
			ViewUtils.setGone(buySecondButton);
		}
		else if (dialog != null && dialog.isMonthly())
		{
			//only monthly button - static
			buyMainButton.setOnClickListener(buyMonthListener);
			buyMainButton.setText(R.string.continue_btn);
			ViewUtils.setGone(buySecondButton);
		}
		else
		{
			Debug.report("No monthly / yearly found _extra = " + _extra);
		}

		ViewUtils.setVisible(buyMainButton);
	}

	/**
	 * Same check order as the other setters: redirect hides the hint; the pro layout uses a
	 * five-argument description; then both prices, yearly only, monthly only, and static plans.
	 * Within a single plan, an intro price wins over a trial, and a trial wins over the promo
	 * wording.
	 */
	public void setBottomHint(@Nullable Price monthly, @Nullable Price yearly,
							   @Nullable SubscriptionProduct dialog)
	{
		final TextView subtitleTextView = (TextView)findViewById(R.id.go_premium_hint);
		if (subtitleTextView == null)
			return;

		if(redirectToGP)
		{
			ViewUtils.setGone(subtitleTextView);
		}
		else if(useProLayout())
		{
			if (yearly != null)
			{
				int resourceId;

				// Both resource choices take the same five arguments: price, period,
				// non-discounted price, period again and store name.
				if (!VersionCompatibilityUtils.isPriceOnlyMode()) {
					resourceId = R.string.go_premium_description_trial_go_personal;
				} else {
					resourceId = R.string.go_premium_description_intro;
				}

				subtitleTextView.setText(getString(resourceId,
									  yearly.getPriceFormatted(),
										getString(R.string.go_premium_period_year),
										yearly.getPriceNonDiscountedFormatted(true),
										getString(R.string.go_premium_period_year),
										PremiumPurchaseUtils.getCurrentStoreName()));
			}
			else if (monthly != null)
			{
				int resourceId;

				if (!VersionCompatibilityUtils.isPriceOnlyMode()) {
					resourceId = R.string.go_premium_description_trial_go_personal;
				} else {
					resourceId = R.string.go_premium_description_intro;
				}

				subtitleTextView.setText(getString(resourceId,
								monthly.getPriceFormatted(),
								getString(R.string.go_premium_period_month),
								monthly.getPriceNonDiscountedFormatted(true),
								getString(R.string.go_premium_period_month),
								PremiumPurchaseUtils.getCurrentStoreName()));
			}
				ViewUtils.setVisible(subtitleTextView);

		}
		else if (monthly != null && yearly != null)
		{
			subtitleTextView.setText(getString(R.string.go_premium_description_multiple, PremiumPurchaseUtils.getCurrentStoreName()));
			ViewUtils.setVisible(subtitleTextView);
		}
		else if (yearly != null)
		{
			if (yearly.hasIntroductoryPrice())
			{
				subtitleTextView.setText(getString(R.string.go_premium_description_intro,
											yearly.getPriceFormatted(),
											getString(R.string.go_premium_period_year),
											yearly.getPriceNonDiscountedFormatted(true),
											getString(R.string.go_premium_period_year),
											PremiumPurchaseUtils.getCurrentStoreName()));
			}
			else if(yearly.getFreeTrialPeriod() != null)
			{
				subtitleTextView.setText(getString(R.string.go_premium_description_trial,
											yearly.getPriceFormatted(),
											getString(R.string.go_premium_period_year),
											PremiumPurchaseUtils.getCurrentStoreName()));
			}
			else
			{
				subtitleTextView.setText(getString(R.string.go_premium_description_promo,
											yearly.getPriceFormatted(),
											getString(R.string.go_premium_period_year),
											PremiumPurchaseUtils.getCurrentStoreName()));
			}
			ViewUtils.setVisible(subtitleTextView);
		}
		else if (monthly != null)
		{
			if (monthly.hasIntroductoryPrice())
			{
				subtitleTextView.setText(getString(R.string.go_premium_description_intro,
											monthly.getPriceFormatted(),
											getString(R.string.go_premium_period_month),
											monthly.getPriceNonDiscountedFormatted(true),
											getString(R.string.go_premium_period_month),
											PremiumPurchaseUtils.getCurrentStoreName()));
			}
			else if(monthly.getFreeTrialPeriod() != null)
			{
				subtitleTextView.setText(getString(R.string.go_premium_description_trial,
											monthly.getPriceFormatted(),
											getString(R.string.go_premium_period_month),
											PremiumPurchaseUtils.getCurrentStoreName()));
			}
			else
			{
				subtitleTextView.setText(getString(R.string.go_premium_description_promo,
											monthly.getPriceFormatted(),
											getString(R.string.go_premium_period_month),
											PremiumPurchaseUtils.getCurrentStoreName()));
			}
			ViewUtils.setVisible(subtitleTextView);
		}
		else if ( dialog != null && (dialog.isYearly() || dialog.isMonthly()) )
		{
			//static text
			ViewUtils.setGone(subtitleTextView);
		}
		else
		{
			Debug.report("No monthly / yearly found _extra = " + _extra);
		}
	}

	/**
	 * The ribbon is hidden outright when the "goPremiumShowSaveLabel" tag flag is false. Otherwise
	 * the label shows the saving of the yearly plan over the monthly one, or a configured default
	 * when both plans are static.
	 */
	public void setSaveLabel(@Nullable Price monthly, @Nullable Price yearly,
							  @Nullable SubscriptionProduct dialog)
	{
		final View ribbon = findViewById(R.id.go_premium_save_ribbon);
		final TextView label = (TextView)findViewById(R.id.go_premium_save_ribbon_label);

		if (label == null)
			return;
		if (!TagManager.getBoolean("goPremiumShowSaveLabel", true))
		{
			ViewUtils.setGone(ribbon);
			return;
		}

		if (hasPromo())
		{
			long percent = 0;
			if (yearly != null)
			{
				if (yearly.hasIntroductoryPrice())
				{
					percent = Price.roundIapSaving(yearly.getIntroductoryPrice(), yearly.getPrice());
				}
				else
				{
					// The promo discount is a price multiplier. For example 0.8 gives round((1 -
					// 0.8) * 100) = 20, so the label reads 20 percent.
					percent = Math.round((1 - _promo.getDiscountYearlyFloat()) * 100);
				}
			}
			else if (monthly != null)
			{
				if(monthly.hasIntroductoryPrice())
				{
					percent = Price.roundIapSaving(monthly.getIntroductoryPrice(), monthly.getPrice());
				}
				else
				{
					percent = Math.round((1 - _promo.getDiscountMonthlyFloat()) * 100);
				}
			}
			//don't show Save label if percentage Save is zero
			if (percent > 0)
			{
				label.setText(getString(R.string.save_percent, percent));
				ViewUtils.setVisible(ribbon);
			}
			else
			{
				ViewUtils.setGone(ribbon);
			}
		}
		else if (yearly != null && monthly != null)
		{
			//percentage saved monthly vs yearly 
			long percent = Price.roundIapSaving(yearly.getPriceYearlyForMonth().doubleValue(),monthly.getPrice().doubleValue());
			label.setText(getString(R.string.save_percent, percent));
			ViewUtils.setVisible(ribbon);
		}
		else if (_extra != null && _extra.forcedProductDef != null && dialog != null &&
				 dialog.isMonthly() && dialog.isYearly())
		{
			//default percentage if both monthly and yearly are static
			label.setText(getString(R.string.save_percent,
					TagManager.getInt(TAG_MANAGER_DEFAULT_TRIAL_SAVED_PERCENT, 50)));
			ViewUtils.setVisible(ribbon);
		}
		else
		{
			//hide the ribbon - other cases
			ViewUtils.setGone(ribbon);
		}
	}

	/**
	 * Creates a fresh price request on each call, so any previous _extra is replaced before layout
	 * or before the placeholder starts blinking.
	 */
	@Override
	public void onCreateImpl()
	{
		Intent i = getIntent();

		purchasedFrom = i.getStringExtra("PurchasedFrom");

		_extra = new SubscriptionPriceRequest();
		_extra.forcedProductDef = new InAppConfig(MonetizationUtils.getTrialPopupConfig());
		if(isAutoShown())
		{
			initTrialViewsAfterLoad(INIT_LOAD);
		}
		else
		{
			final View placeholders = getPlaceholdersView();
			ViewUtils.setVisible(placeholders);
			placeholders.setAnimation(MonetizationUtils.blinkAnimation);
			MonetizationUtils.blinkAnimation.start();
		}

	}

	/**
	 * Runs from onStart, so the prefs flag and timestamp are written again each time the screen
	 * becomes visible. It also sets up the fly-in, the delayed button focus, the drag-to-close
	 * callback and the outside-tap close.
	 */
	public void onGoPremiumStart()
	{
		PrefsUtils.putBooleanByName("prefsTrialVersionFC", "trialShownOnFirstLaunch", true);
		PrefsUtils.putLongByName("prefsTrialVersionFC", "trialScreenTimestamp", System.currentTimeMillis());

			// Posted 200 ms later on the main handler; the button is looked up at that moment and
			// skipped if it is missing.
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MaterialButton buyMainButton = (MaterialButton) findViewById(R.id.go_premium_button_main);
					if (buyMainButton != null) {
						buyMainButton.requestFocus();
					}
				}
			}, 200);

		Animation flyIn = AnimationUtils.loadAnimation(this, R.anim.fly_in_bottom);
		_bottomPopupContainer = findViewById(R.id.parent_layout_container);
		flyIn.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				Window window = getWindow();
				if (window != null)
				{
					WindowManager.LayoutParams params = window.getAttributes();
					// Dimming at 0.4 is applied only after the fly-in ends, so the sheet slides in
					// before the background darkens.
					params.dimAmount = 0.4F;
					window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					window.setAttributes(params);

				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		_bottomPopupContainer.startAnimation(flyIn);
		// dragging the sheet away closes the screen
		BottomSheetBehavior.from(findViewById(R.id.fab_bottom_popup_container)).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					finishAndSetResult();
				}
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}
		});
		// A tap on the outer container runs the inherited _closeButtonListener, not dismissSheet.
		_bottomPopupContainer.setOnClickListener(_closeButtonListener);
	}

	/**
	 * EULA acceptance is saved on every resume, so it is recorded even when the sheet is left
	 * without pressing the close button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onResumeImpl();
		if (!EulaUtils.isAccepted())
			EulaUtils.saveAcceptance();
	}
	/**
	 * The purchase API is ensured only in the pro layout and only when a purchase handler exists,
	 * and it uses the request built in onCreateImpl.
	 */
	public void onResumeImpl() {
		if (_purchaseHandler != null && useProLayout()) {
			_purchaseHandler.ensurePurchaseApi(_extra);
		}
	}

	/**
	 * Sets RESULT_CANCELED after the default back handling. For sources that are not auto-shown it
	 * also calls finishActivity.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		if (!isAutoShown())
			finishActivity();
	}

	/**
	 * Reload entry point; the reason is forwarded unchanged and decides redirectToGP and whether
	 * empty prices close the screen.
	 */
	@Override
	public void resetPricesAndShowButtonsPrv(int reason) {
		initTrialViewsAfterLoad(reason);
	}

	@Override
	public void onStart() {
		super.onStart();
		onGoPremiumStart();
	}

	/**
	 * Asked of the license manager on every call, not cached, so each setter reads the current
	 * answer.
	 */
	public boolean useProLayout() {
		return LicenseManager.getInstance().getMdpProvider().canProUpgradeToPremium();
	}

	/**
	 * Initialised with a method reference when the activity is constructed;
	 * initTrialViewsAfterLoad attaches it to the close button.
	 */
	public View.OnClickListener _closeCallerButtonListener = this::dismissSheet;

}
