/*
 * Fills the premium pager's buttons, subtitle, discount badge and description each time a page is
 * selected, using the matching ScreenItem and the screen's priceVariant. Page 0 hides the purchase
 * buttons and may show only a free-tier note. Other pages with price options pick a main and a
 * secondary option, build the trial or price subtitle, and bind click listeners that carry the
 * chosen option. Every page then gets a description chosen by option count, free-trial length and
 * the configured purchase provider.
 */
package com.fenlerel.files.GoPremium

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import app.accounts.ops.ConfigProvider
import app.actions.MessageActionClickListener
import app.actions.WriteAccessClickListener
import app.features.FeatureFlags as ProductConfig
import com.fenlerel.android.ui.ViewUtils.gone
import com.fenlerel.android.ui.ViewUtils.invisible
import com.fenlerel.android.ui.ViewUtils.visible
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.fenlerel.office.GoPremium.InAppPurchaseUtils
import com.fenlerel.registration2.InAppPurchaseApi
import kotlin.jvm.internal.Ref

/**
 * The selected position is used directly as an index into screens, so the list needs an item for
 * every page the pager can select.
 */
class PremiumPageChangeListener(val screen: PremiumPagerScreen, val screens: ArrayList<GoPremiumView.ScreenItem>) : ViewPager2.OnPageChangeCallback() {

    /**
     * Runs on every selection, and views keep their text, visibility and listeners from the
     * previous page unless a branch here sets them again.
     */
    override fun onPageSelected(position: Int) {
        visible(screen.subscriptionDescription)
        visible(screen.subtitleText)
        // With no screens, only the two views made visible above change, and nothing is indexed.
        if (screens.isEmpty())
            return
        // On page 0 the main button is passed to gone while the other purchase views are only made
        // invisible, and the my-plan button is shown instead.
        if (position == 0) {
            gone(screen.mainButton)
            invisible(screen.secondaryButton)
            invisible(screen.cancelAnytimeDescription)
            invisible(screen.discountBadgeLayout)

            // A tier of 0 shows the free-tier note, bold over its full length; any other tier
            // hides the subtitle that was made visible above.
            if (screens[0].pricingPlan.tier == 0) {
                val text =
                    SpannableStringBuilder(BaseApplication.get().getString(R.string.go_premium_free_tier_info))
                text.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                screen.subtitleText.text = text
            } else {
                invisible(screen.subtitleText)
            }

            visible(screen.myPlanButton)
            // The description block further down also runs for page 0 and may replace this text.
            screen.subscriptionDescription.setText(R.string.click_start_trial_and_go_premium_desc)
        } else if (screens[position].options.isNotEmpty()) {
            visible(screen.mainButton)
            invisible(screen.secondaryButton)
            visible(screen.cancelAnytimeDescription)
            visible(screen.discountBadgeLayout)

            val options = screens[position].options
            // Only the value "monthly" changes behavior; any other value, including the empty
            // default, follows the path where options[0] is the main option.
            val priceVariant = screen.priceVariant
            if (!options.isEmpty()) {
                val option = options[0]
                // With two or more options and "monthly", options[1] decides the button label;
                // with one option or any other variant, options[0] does.
                val selectedOption = if (options.size > 1 && priceVariant == "monthly") {
                    options[1]
                } else {
                    option
                }

                // A zero-day trial gets the plain subscribe label; any other trial length gets the
                // start-trial label.
                if (selectedOption.price.freeTrialPeriodInDays == 0) {
                    screen.mainButton.text = BaseApplication.get().getString(R.string.purchase_button_subscribe)
                } else {
                    screen.mainButton.text = BaseApplication.get().getString(R.string.go_premium_start_free_trial)
                }

                // The badge shows only in the non-monthly case with two or more options;
                // roundIapSaving computes the saving from options[0].priceYearlyForMonth and
                // options[1].price.
                if (options.size > 1 && priceVariant != "monthly") {
                    val saving = InAppPurchaseApi.Price.roundIapSaving(
                        options[0].price.priceYearlyForMonth.toDouble(),
                        options[1].price.price.toDouble())

                    val d = BaseApplication.get().getString(R.string.you_can_save, saving)
                    screen.saveLabel.text = d
                    visible(screen.discountBadgeLayout)
                } else {
                    invisible(screen.discountBadgeLayout)
                }
            }

            gone(screen.myPlanButton)

            // Underlines the whole secondary label in the non-monthly case, while the monthly case
            // underlines only part of it with a span; nothing in this listener clears the flag on
            // later selections.
            if (priceVariant != "monthly")
                screen.secondaryButton.paintFlags = screen.secondaryButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            var freeTrialDays: Int
            var priceFormatted: String
            val message: Int
            var priceTemplateId: Int

            // With one option, its own isMonthly picks the period and template strings; with more,
            // priceVariant picks options[1] for "monthly" and options[0] otherwise.
            if (screens[position].options.size == 1) {
                freeTrialDays = screens[position].options[0].price.freeTrialPeriodInDays
                priceFormatted = screens[position].options[0].price.priceFormatted
                if (screens[position].options[0].price.isMonthly) {
                    message = R.string.purchase_month
                    priceTemplateId = R.string.purchase_start_trial_method1
                } else {
                    message = R.string.purchase_year
                    priceTemplateId = R.string.purchase_button_subscribe_year
                }
            } else {
                if (priceVariant != "monthly") {
                    freeTrialDays = screens[position].options[0].price.freeTrialPeriodInDays
                    priceFormatted = screens[position].options[0].price.priceFormatted
                    message = R.string.purchase_year
                    priceTemplateId = R.string.purchase_button_subscribe_year
                } else {
                    freeTrialDays = screens[position].options[1].price.freeTrialPeriodInDays
                    priceFormatted = screens[position].options[1].price.priceFormatted
                    message = R.string.purchase_month
                    priceTemplateId = R.string.purchase_start_trial_method1
                }
            }

            // With no trial, trialText is built by concat3 from the formatted price, "/ " and the
            // period word, and priceText is emptied. With a trial of, say, 7 days, trialText is
            // purchase_start_trial_method2 formatted with 7 and priceText is the chosen template
            // filled with the price.
            if (freeTrialDays == 0) {
                screen.trialText = ConfigProvider.concat3(
                    priceFormatted,
                    "/ ",
                    BaseApplication.get().getString(message)
                )
                screen.priceText = ""
            } else {
                screen.trialText = BaseApplication.get().getString(R.string.purchase_start_trial_method2, freeTrialDays)
                screen.priceText = BaseApplication.get().getString(priceTemplateId, priceFormatted)
            }

            // The bold span covers indices 0 to trialText.length of the combined text.
            val spannableStringBuilder =
                SpannableStringBuilder(ConfigProvider.concat3(screen.trialText, " ", screen.priceText))
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                screen.trialText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            screen.subtitleText.text = spannableStringBuilder

            // Both start as options[0]. With two or more options, "monthly" moves the main choice
            // to options[1] and leaves options[0] as secondary; any other variant keeps options[0]
            // as main and makes options[1] secondary.
            var mainOption = screens[position].options[0]
            var secondaryOption = screens[position].options[0]
            if (screens[position].options.size > 1) {
                if (priceVariant == "monthly") {
                    mainOption = screens[position].options[1]
                } else {
                    secondaryOption = screens[position].options[1]
                }
            }

            // The secondary button is shown and rebound only with two or more options; otherwise
            // it stays invisible from the top of this branch and keeps whatever listener it had.
            if (screens[position].options.size > 1) {
                val secondaryOptionPriceFormatted = secondaryOption.price.priceFormatted
                if (priceVariant == "monthly") {
                    // Uses the same pair as the badge saving above: options[0]'s per-month yearly
                    // price against options[1]'s price.
                    val round = InAppPurchaseApi.Price.roundIapSaving(
                        secondaryOption.price.priceYearlyForMonth.toDouble(),
                        mainOption.price.price.toDouble()
                    )
                    val lowerCase = BaseApplication.get().getString(R.string.year_subscription, secondaryOptionPriceFormatted)

                    val fullString = BaseApplication.get().getString(
                        R.string.or_button_subscribe_year_with_discount,
                        round,
                        lowerCase
                    )

                    // The underline and the presetColor01 color both cover the first occurrence of
                    // the year text, so the formatted string must contain lowerCase verbatim for
                    // indexOf to find it.
                    val spannableText = SpannableString(fullString)
                    val spannableUnderline = UnderlineSpan()
                    spannableText.setSpan(
                        spannableUnderline,
                        spannableText.indexOf(
                            lowerCase,
                            0,
                            false
                        ), spannableText.indexOf(
                            lowerCase,
                            0,
                            false
                        ) + lowerCase.length, 0
                    )

                    val redColor = ForegroundColorSpan(
                        ContextCompat.getColor(BaseApplication.get(), R.color.presetColor01)
                    )
                    spannableText.setSpan(
                        redColor,
                        spannableText.indexOf(
                            lowerCase,
                            0,
                            false
                        ), spannableText.indexOf(
                            lowerCase,
                            0,
                            false
                        ) + lowerCase.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    screen.secondaryButton.text = spannableText

                } else {
                    // In the non-monthly case the label names the secondary option's own period,
                    // with no discount figure.
                    screen.secondaryButton.text =
                        BaseApplication.get().getString(
                            if (secondaryOption.price.isMonthly) R.string.or_button_subscribe_month_with_no_discount
                            else R.string.or_button_subscribe_year_with_no_discount,
                            secondaryOptionPriceFormatted
                        )
                }

                visible(screen.secondaryButton)
                // Each listener gets an ObjectRef holding the option it acts on. The main listener
                // is rebound on every page with options; the secondary one is rebound only when
                // two or more options exist.
                screen.secondaryButton.setOnClickListener(
                    MessageActionClickListener(
                        1,
                        screen,
                        Ref.ObjectRef<GoPremiumView.PriceOption>().apply { element = secondaryOption }
                    )
                )
            }
            screen.mainButton.setOnClickListener(
                WriteAccessClickListener(
                    1,
                    screen,
                    Ref.ObjectRef<GoPremiumView.PriceOption>().apply { element = mainOption }
                )
            )
        }

        // Runs for every page, page 0 included. No options gives the start-trial description, two
        // or more give a general subscription notice, and exactly one gives a text built from its
        // price, period and trial.
        if (screens[position].options.size == 0) {
            screen.subscriptionDescription.text =
                BaseApplication.get().getString(R.string.click_start_trial_and_go_premium_desc)
        } else if (screens[position].options.size > 1) { //monthly and yearly

            // A provider value of 0 uses text without a provider name; any other value inserts the
            // name from getIapProviderName.
            if (ProductConfig.getIapProvider() == 0) {
                screen.subscriptionDescription.text =
                    BaseApplication.get().getString(R.string.need_subscription_active)
            } else {
                screen.subscriptionDescription.text =
                    BaseApplication.get().getString(
                        R.string.offer_starts_after_free_trial_desc_monthly_and_yearly,
                        InAppPurchaseUtils.getIapProviderName(ProductConfig.getIapProvider())
                    )
            }
        } else {//monthly or yearly
            // For a single option, the trial length chooses between the offer-after-trial texts
            // and the plain subscribe texts, and the provider check again decides whether the
            // provider name is added as a further argument.
            if (screens[position].options[0].price.freeTrialPeriodInDays != 0) {
                if (ProductConfig.getIapProvider() == 0) {
                    screen.subscriptionDescription.text =
                        BaseApplication.get().getString(
                            R.string.offer_starts_after_free_trial_desc_monthl_or_yearly_no_provider,
                            screens[position].options[0].price.priceFormatted,
                            BaseApplication.get().getString(
                                if (screens[position].options[0].price.isMonthly) R.string.purchase_month else R.string.purchase_year
                            )
                        )
                } else {
                    screen.subscriptionDescription.text =
                        BaseApplication.get().getString(
                            R.string.offer_starts_after_free_trial_desc_monthl_or_yearly,
                            screens[position].options[0].price.priceFormatted,
                            BaseApplication.get().getString(
                                if (screens[position].options[0].price.isMonthly) R.string.purchase_month else R.string.purchase_year
                            ),
                            InAppPurchaseUtils.getIapProviderName(ProductConfig.getIapProvider())
                        )
                }
            } else {
                if (ProductConfig.getIapProvider() == 0) {
                    screen.subscriptionDescription.text =
                        BaseApplication.get().getString(R.string.subscribe_desc_month_or_yeat_no_provider,
                            screens[position].options[0].price.priceFormatted,
                            BaseApplication.get().getString(
                                if (screens[position].options[0].price.isMonthly) R.string.purchase_month else R.string.purchase_year
                            )
                        )
                } else {
                    screen.subscriptionDescription.text =
                        BaseApplication.get().getString(
                            R.string.subscribe_desc_month_or_year,
                            screens[position].options[0].price.priceFormatted,
                            BaseApplication.get().getString(
                                if (screens[position].options[0].price.isMonthly) R.string.purchase_month else R.string.purchase_year
                            ),
                            InAppPurchaseUtils.getIapProviderName(ProductConfig.getIapProvider())
                        )
                }
            }
        }
        // The base callback is called last, after all views are updated, and is skipped by the
        // empty-list return above.
        super.onPageSelected(position)
    }
}
