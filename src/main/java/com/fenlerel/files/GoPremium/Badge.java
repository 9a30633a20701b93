/*
 * Each constant pairs the label, icon and card colour resources of one plan badge; EMPTY holds
 * zero in all three, which is never a valid Android resource id, so it cannot be looked up.
 */
package com.fenlerel.files.GoPremium;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fenlerel.soldatra.R;

/**
 * The badge over a plan of the premium screen, chosen per tier by the tag
 * "go-premium-badge-personal-<tier>" (recommended, supersaver, bestvalue); EMPTY shows none.
 */
public enum Badge {
    EMPTY(0, 0, 0),
    /**
     * The three real badges share the check-mark icon and differ only in their text and card
     * colour.
     */
    RECOMMENDED(R.string.go_premium_badge_recommended, R.drawable.ic_check_mark, R.color.fb_go_premium_card_dark_blue),
    SUPER_SAVER(R.string.go_premium_badge_super_saver, R.drawable.ic_check_mark, R.color.fb_go_premium_card_dark_green),
    BEST_VALUE(R.string.go_premium_badge_best_value, R.drawable.ic_check_mark, R.color.fb_go_premium_card_orange);

    @StringRes
    private final int textRes;
    @DrawableRes
    private final int iconRes;
    @ColorRes
    private final int colorRes;

    Badge(int textRes, int iconRes, int colorRes) {
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
