/*
 * Fills the go-premium popup for whichever plan card the pager selects. Page 0 is treated as the
 * current plan: the buy buttons are hidden and a my-plan button is shown. Any other page that has
 * options gets a price-based main button label, a trial or price subtitle, an optional savings
 * badge and click listeners. When owner.priceVariant equals "monthly", the first two options swap
 * between the main and secondary buttons. A final block, run for every position, rewrites the
 * description from the page's option count, trial days and the purchase provider.
 */
package app.premium

import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.dialog.DialogClickListener
import app.features.FeatureFlags
import app.premium2.PremiumPurchaseUtils
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.ViewUtils
import com.fenlerel.soldatra.R
import com.fenlerel.registration2.InAppPurchaseApi
import kotlin.jvm.internal.Ref

/**
 * plans must hold one card per pager page, in page order, because position indexes it directly.
 */
class PlanPageChangeCallback(
    val owner:GoPremiumPopup,
    val plans:List<GoPremiumContract.PlanCard>
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        // Both texts are made visible first, so each branch only hides what it does not need; page
        // 0 may hide the subtitle again.
        ViewUtils.show2(owner.descriptionText)
        ViewUtils.show2(owner.subtitleText)

        // With no cards nothing else runs, which also keeps the plans[position] lookups below from
        // throwing on an empty list.
        if (plans.isEmpty()) {
            return
        }

        if (position == 0) {
            ViewUtils.hideGone(owner.mainButton)
            ViewUtils.hideInvisible(owner.secondaryButton)
            ViewUtils.hideInvisible(owner.cancelAnytimeText)
            ViewUtils.hideInvisible(owner.saveBadgeLayout)

            // A storage tier of 0 labels the current plan with a bold free string; any other tier
            // hides the subtitle.
            if (plans[0].pricingPlan.storageTier == 0) {
                val spannableStringBuilder = SpannableStringBuilder(BaseApplication.get().getString(R.string.free))
                spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                owner.subtitleText.text = spannableStringBuilder
            } else {
                ViewUtils.hideInvisible(owner.subtitleText)
            }

            ViewUtils.show2(owner.myPlanButton)
            owner.descriptionText.setText(R.string.go_premium_description_my_plan)
        } else if (plans[position].options.isNotEmpty()) {
            ViewUtils.show2(owner.mainButton)
            ViewUtils.hideInvisible(owner.secondaryButton)
            ViewUtils.show2(owner.cancelAnytimeText)
            ViewUtils.show2(owner.saveBadgeLayout)

            val planOptions = plans[position].options
            if (planOptions.isNotEmpty()) {
                var price: InAppPurchaseApi.Price = planOptions[0].price
                // The price read here follows the option the main button will buy. For example,
                // two options with variant "monthly" read options[1].price; one option, or any
                // other variant, reads options[0].price.
                if (planOptions.size > 1) {
                    if ("monthly" == owner.priceVariant) {
                        price = planOptions[1].price
                    }
                }
                // The label depends only on whether the chosen price has any trial days.
                if (price.freeTrialPeriodInDays == 0) {
                    owner.mainButton.text = BaseApplication.get().getString(R.string.md_zamzar_onboarding_ok)
                } else {
                    owner.mainButton.text = BaseApplication.get().getString(R.string.banderol_edit_mode_link)
                }

                // The savings badge appears only when there is a second option and the variant is
                // not "monthly". Its percentage comes from roundIapSaving, applied to option 0's
                // priceYearlyForMonth and option 1's price.
                if (planOptions.size > 1 && "monthly" != owner.priceVariant) {
                    val discount = InAppPurchaseApi.Price.roundIapSaving(planOptions[0].price.priceYearlyForMonth.toDouble(), planOptions[1].price.getPrice().toDouble())

                    owner.saveText.text = BaseApplication.get().getString(R.string.save_percent, discount)
                    ViewUtils.show2(owner.saveBadgeLayout)
                } else {
                    ViewUtils.hideInvisible(owner.saveBadgeLayout)
                }
            }
            ViewUtils.hideGone(owner.myPlanButton)
            // The paint-flag underline is used only outside the "monthly" variant, where the
            // secondary button shows a plain price string; in the "monthly" variant the button's
            // text carries its own underline span, set below.
            if ("monthly" != owner.priceVariant) {
                owner.secondaryButton.setPaintFlags(owner.secondaryButton.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            }

            // The subtitle defaults to option 0 with the yearly strings. One monthly option
            // switches to the month strings, and one other option keeps the year strings. With two
            // or more options and variant "monthly", it switches to the month strings and to
            // option 1's trial days and price.
            var daysTrial = planOptions[0].price.freeTrialPeriodInDays
            var daysPrice = planOptions[0].price.priceFormatted
            var nextStringRes = R.string.go_premium_days_yearly
            var nextStringPeriod = R.string.go_premium_period_year
            if (planOptions.size == 1) {
                if (planOptions[0].price.isMonthly) {
                    nextStringPeriod = R.string.go_premium_period_month
                    nextStringRes = R.string.go_premium_days_monthly
                }
            } else {
                if ("monthly" == owner.priceVariant) {
                    nextStringPeriod = R.string.go_premium_period_month
                    nextStringRes = R.string.go_premium_days_monthly
                    daysTrial = planOptions[1].price.freeTrialPeriodInDays
                    daysPrice = planOptions[1].price.priceFormatted
                }
            }

            // With no trial, the bold part is the price followed by "/ " and the period, and the
            // second part is empty. With a trial, the bold part gives the free days and the second
            // part gives the price through the monthly or yearly string.
            if (daysTrial == 0) {
                owner.personalDaysText = daysPrice + "/ " + BaseApplication.get().getString(nextStringPeriod)
                owner.monthlyDaysText = ""
            } else {
                owner.personalDaysText = BaseApplication.get().getString(R.string.go_personal_popup_days_free, daysTrial)
                owner.monthlyDaysText = BaseApplication.get().getString(nextStringRes, daysPrice)
            }

            // The bold span ends at the length of personalDaysText, so only the part before the
            // joining space is bold.
            val spannableStringBuilder1 = SpannableStringBuilder(
                owner.personalDaysText + " " + owner.monthlyDaysText)
                spannableStringBuilder1.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    owner.personalDaysText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                owner.subtitleText.text = spannableStringBuilder1

                // The boxes hold the options bound to the main (card) and secondary (screen)
                // buttons, and the listeners read element when clicked. With several options,
                // variant "monthly" puts option 1 on the main button and leaves option 0 on the
                // secondary. Any other variant keeps option 0 on the main button and puts option 1
                // on the secondary.
                val cardMainBtn = Ref.ObjectRef<GoPremiumContract.PlanOption>()
                cardMainBtn.element = plans[position].options[0]

                val screeMainBtn = Ref.ObjectRef<GoPremiumContract.PlanOption>()
                screeMainBtn.element = cardMainBtn.element
                if (plans[position].options.size > 1) {
                    if ("monthly" == owner.priceVariant) {
                        cardMainBtn.element = plans[position].options[1]
                    } else {
                        screeMainBtn.element = plans[position].options[1]
                    }
                }

                // The secondary button is filled, shown and wired only when there are at least two
                // options; otherwise it stays invisible from the earlier hide.
                if (plans[position].options.size > 1) {
                    val screenOptionMainBtn = screeMainBtn.element
                    val cardOptionMainBtn = cardMainBtn.element
                    val formattedPriceMainSecondaryButton = screenOptionMainBtn.price.priceFormatted
                    // In the "monthly" variant, the secondary button offers the other option as a
                    // link. The savings figure compares that option's priceYearlyForMonth with the
                    // main option's price, and only the price part of the text is underlined and
                    // coloured.
                    if ("monthly" == owner.priceVariant) {
                        owner.secondaryButton.setTextColor(ContextCompat.getColor(BaseApplication.get(), R.color.ms_headlineColor))

                        val discountForLink = InAppPurchaseApi.Price.roundIapSaving(
                            screenOptionMainBtn.price.priceYearlyForMonth.toDouble(),
                            cardOptionMainBtn.price.getPrice().toDouble()
                        )
                        val priceLink = BaseApplication.get().getString(R.string.go_premium_md_yearly_save_link_price, formattedPriceMainSecondaryButton)
                        val linkText = BaseApplication.get().getString(R.string.go_premium_md_yearly_save, discountForLink, priceLink)

                        val spannableStringLink = SpannableString(linkText)
                        val underlineSpan = UnderlineSpan()
                        // Both spans use the same range, found by searching linkText for
                        // priceLink, which the format string placed inside it.
                        spannableStringLink.setSpan(
                            underlineSpan,
                            spannableStringLink.indexOf(priceLink),
                            spannableStringLink.indexOf(priceLink) + priceLink.length,
                            0
                        )
                        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(BaseApplication.get(), R.color.ms_primaryColor))
                        spannableStringLink.setSpan(
                            foregroundColorSpan,
                            spannableStringLink.indexOf(priceLink),
                            spannableStringLink.indexOf(priceLink) + priceLink.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        owner.secondaryButton.text = spannableStringLink
                    } else {
                        // Outside "monthly", the secondary label names the secondary option's
                        // period, monthly or yearly, together with its formatted price.
                        owner.secondaryButton.text = BaseApplication.get().getString(
                            if (screenOptionMainBtn.price.isMonthly) R.string.go_premium_md_monthly else R.string.go_premium_md_yearly,
                            formattedPriceMainSecondaryButton
                        )
                    }
                    ViewUtils.show2(owner.secondaryButton)

                    // The secondary listener gets the secondary option box and the value 1. The
                    // main button below gets ClickAction with 0, which sends the boxed main
                    // option's price id to the popup callback.
                    owner.secondaryButton.setOnClickListener(DialogClickListener(owner, screeMainBtn, 1))
                }
                owner.mainButton.setOnClickListener(ClickAction(owner, cardMainBtn, 0))
        }

        // This block runs for every position, including 0, so it replaces the description set for
        // page 0 above.
        val planOptions = plans[position].options

        // No options gives the my-plan text, and several options give a general text. A single
        // option gives a trial or promo text, depending on its trial days, each with the price and
        // period.
        if (planOptions.isEmpty()) {
            owner.descriptionText.text = BaseApplication.get().getString(R.string.go_premium_description_my_plan)
        } else if (planOptions.size > 1) {
            // Provider 0 chooses the cancel-in-settings strings; any other provider chooses
            // strings that also name the current store from PremiumPurchaseUtils.
            if (FeatureFlags.getIapProvider() == 0) {
                owner.descriptionText.text = BaseApplication.get().getString(R.string.go_premium_description_multiple_cancel_in_settings)
            } else {
                owner.descriptionText.text = BaseApplication.get().getString(R.string.go_premium_description_multiple, PremiumPurchaseUtils.getCurrentStoreName())
            }
        } else {
            if (planOptions[0].price.freeTrialPeriodInDays != 0) {
                if (FeatureFlags.getIapProvider() == 0) {
                    owner.descriptionText.text = BaseApplication.get().getString(
                        R.string.go_premium_description_trial_cancel_in_settings,
                        planOptions[0].price.priceFormatted,
                        BaseApplication.get()
                            .getString(
                                if (planOptions[0].price.isMonthly) R.string.go_premium_period_month else R.string.go_premium_period_year
                            )
                    )
                } else {
                    owner.descriptionText.text = BaseApplication.get().getString(
                        R.string.go_premium_description_trial,
                        planOptions[0].price.priceFormatted,
                        BaseApplication.get().getString(
                            if (planOptions[0].price.isMonthly) R.string.go_premium_period_month else R.string.go_premium_period_year
                        ),
                        PremiumPurchaseUtils.getCurrentStoreName()
                    )
                }
            } else {
                if (FeatureFlags.getIapProvider() == 0) {
                    owner.descriptionText.text = BaseApplication.get().getString(
                        R.string.go_premium_description_promo_cancel_in_settings,
                        planOptions[0].price.priceFormatted, BaseApplication.get().getString(
                            if (planOptions[0].price.isMonthly) R.string.go_premium_period_month else R.string.go_premium_period_year
                        )
                    )
                } else {
                    owner.descriptionText.text = BaseApplication.get().getString(
                        R.string.go_premium_description_promo,
                        planOptions[0].price.priceFormatted, BaseApplication.get().getString(
                            if (planOptions[0].price.isMonthly) R.string.go_premium_period_month else R.string.go_premium_period_year
                        ),
                        PremiumPurchaseUtils.getCurrentStoreName()
                    )
                }
            }
        }
        // The base callback is called last, after all views are updated.
        super.onPageSelected(position)
    }
}
