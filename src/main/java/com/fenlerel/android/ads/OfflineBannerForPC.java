/*
 * Lays out an offline promo banner for the current screen. After inflation it looks up its text
 * blocks and button, then adjustLayoutForScreen takes its height from a dimension resource and
 * scales text margins and button size by that height. It then picks the vertical or horizontal
 * text block by screen height in dp. The same adjustment reruns on each configuration change and
 * needs the views found in onFinishInflate.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import app.util2.DimensionUtils;

public class OfflineBannerForPC extends LinearLayout {
    public LinearLayout verticalTextLayout;
    public LinearLayout horizontalTextLayout;
    public TextView titleView;
    public TextView subtitleView;
    public View verticalButton;

    public OfflineBannerForPC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void adjustLayoutForScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity or the cast throws. Dividing pixels by density turns the
        // display height into dp, so 1920 px at density 3 gives 640 dp.
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dpUsed = metrics.density;

        float screenHeightCompute = dm.heightPixels/dpUsed;

        //Initializing base params
        int h = getResources().getDimensionPixelSize(R.dimen.native_ad_height);
        ViewGroup.LayoutParams tvParams = getLayoutParams();
        // Taken from the same button as buttonMargin below, so both names refer to one params
        // object and the size and margins set on them apply together.
        ViewGroup.LayoutParams buttonParams = verticalButton.getLayoutParams();

        //Only adjust when layout params are set
        if (tvParams != null) {
            tvParams.height = h;
            setLayoutParams(tvParams);

            //Adjusting margins and button sizes
            MarginLayoutParams titleMargin = (MarginLayoutParams) titleView.getLayoutParams();
            MarginLayoutParams subtitleMargin = (MarginLayoutParams) subtitleView.getLayoutParams();
            MarginLayoutParams buttonMargin = (MarginLayoutParams) verticalButton.getLayoutParams();

            // The banner height in dp picks the spacing tier. Above 50 dp the larger margins,
            // button and bottom text gap are used; 150 px at density 3 is exactly 50 dp and keeps
            // the small set.
            float h1 = (tvParams.height)/dpUsed;
            int textMargin = DimensionUtils.dpToPx(7);
            int textTopMargin = DimensionUtils.dpToPx(4);
            int buttonSize = DimensionUtils.dpToPx(38);
            int textLowMargin = 0;
            if (h1 > 50) {
                textMargin = DimensionUtils.dpToPx(23);
                textTopMargin = DimensionUtils.dpToPx(18);
                buttonSize = DimensionUtils.dpToPx(54);
                textLowMargin = DimensionUtils.dpToPx(10);
            }

            titleMargin.setMarginStart(textMargin);
            subtitleMargin.setMarginStart(textMargin);
            buttonMargin.setMarginEnd(textMargin);

            // setMargins then sets all four sides, giving the top and bottom gaps that the start
            // margins alone leave untouched.
            titleMargin.setMargins(textMargin, textTopMargin, 0, textLowMargin);
            subtitleMargin.setMargins(textMargin,0, 0, textMargin);
            buttonMargin.setMargins(0, textMargin, textMargin, textMargin);

            buttonParams.height = buttonSize;
            buttonParams.width = buttonSize;

            titleView.setLayoutParams(titleMargin);
            subtitleView.setLayoutParams(subtitleMargin);
            verticalButton.setLayoutParams(buttonMargin);
            verticalButton.setLayoutParams(buttonParams);

            titleView.invalidate();
            subtitleView.invalidate();
            verticalButton.invalidate();
        }

        //If the screen height is at least 480dp, shows the vertical text layout,
        //otherwise places the text and button horizontally

        if (screenHeightCompute>=480){
            ViewUtils.show2(verticalTextLayout);
            ViewUtils.hideGone(horizontalTextLayout);
        }
        else {
            ViewUtils.show2(horizontalTextLayout);
            ViewUtils.hideGone(verticalTextLayout);
        }
        // Requests a new layout pass so the visibility and size changes are measured.
        requestLayout();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForScreen();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        verticalTextLayout = findViewById(R.id.layout_vertical_text);
        horizontalTextLayout = findViewById(R.id.layout_horizontal_text);
        titleView = findViewById(R.id.title_message_vert);
        subtitleView = findViewById(R.id.subtitle_message_vert);
        verticalButton = findViewById(R.id.button_vertical);
        // The lookups must come first because the adjustment dereferences all these fields.
        adjustLayoutForScreen();
    }

}
