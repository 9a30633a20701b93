/*
 * A price button view that inflates its own layout and shows the current price in one text view.
 * When a price and a positive discount are both set, it also shows a struck-through second price
 * and a ribbon. The setters store the price or discount, rewrite the texts through
 * refreshPriceText and updatePriceText, and then call fitWidth. fitWidth only lets the root width
 * grow, because maxWidth keeps the largest width applied so far. Each layout pass recomputes the
 * ribbon's corner polygon and fold triangles from the btn_container view's size and margins, and
 * writes them into the ribbon's fields.
 */
package com.fenlerel.files.GoPremium;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.InAppPurchaseApi;

@Deprecated
public class GoPremiumButtonFC extends RelativeLayout {

    public static final int zero = 0;

    public InAppPurchaseApi.Price price;
    /**
     * Negative by default, so the discounted price and the ribbon stay hidden until setDiscount
     * passes a value above zero.
     */
    public float discount = -1f;

    public ProgressBar progressBar;
    public GoPremiumRibbonFC ribbon;
    public TextView originalPrice;
    @Deprecated
    public TextView txtPrice;
    /**
     * Largest root width in pixels applied so far; fitWidth never sets a smaller one.
     */
    public int maxWidth = zero;

    public GoPremiumButtonFC(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.go_premium_button_fc, this, true);
        originalPrice = (TextView) findViewById(R.id.original_price);

        progressBar = (ProgressBar) findViewById(R.id.marker_progress);

        ribbon = (GoPremiumRibbonFC) findViewById(R.id.ribbon);

        // The second price is drawn struck through, and any paint flags the layout already set are
        // kept.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.go_premium_progressbar),
                PorterDuff.Mode.SRC_IN);

        // A ViewGroup skips its own drawing by default; this turns drawing on for the view.
        setWillNotDraw(false);

        fitWidth();
    }

    public final void updatePriceText() {
        // Both a price and a positive discount are needed; a discount of zero or the default -1
        // takes the else branch.
        if ((price != null) && (discount > 0)) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(price.getPriceDiscountedAndFormatted(discount));
            ribbon.setVisibility(View.VISIBLE);
        } else {
            originalPrice.setText("");
            originalPrice.setVisibility(View.GONE);
            ribbon.setVisibility(View.INVISIBLE);
        }
    }

    public final void fitWidth() {

        // A measure spec of 0 means UNSPECIFIED with size 0, so each text view reports the width
        // its current text wants, with no limit from the parent.
        originalPrice.measure(0, 0);
        getTxtPrice().measure(0, 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Fixed extra width of 25dp; at density 2.0 this is 50px, and the 150dp floor below is
        // 300px.
        int awidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);

        int origin_width_res = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, dm);

        int origin_width = awidth;
        origin_width += originalPrice.getMeasuredWidth();
        origin_width += originalPrice.getPaddingLeft();
        origin_width += originalPrice.getPaddingRight();
        origin_width += getTxtPrice().getMeasuredWidth();
        origin_width += getTxtPrice().getPaddingLeft();
        origin_width += getTxtPrice().getPaddingRight();
        origin_width += ribbon.getRibbonWidth();

        // Example at density 2.0: texts and paddings of 200px, plus 50px, plus a 30px ribbon give
        // 280px, which is raised to the 300px floor; a later call that gives 340px becomes the new
        // maxWidth.
        if (origin_width < origin_width_res)
            origin_width = origin_width_res;

        // Equal values pass unchanged, smaller ones are raised to maxWidth, and larger ones raise
        // maxWidth.
        if (origin_width < maxWidth)
            origin_width = maxWidth;
        else if (origin_width > maxWidth)
            maxWidth = origin_width;

        View rootView = findViewById(R.id.root);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = origin_width;
        rootView.setLayoutParams(params);

    }

    public void setPriceAnimated(final InAppPurchaseApi.Price price, final boolean trial, boolean animate) {

        this.price = price;

        // With no text yet there is nothing to fade, so the new text is set at once.
        if (getTxtPrice().getText().length() == 0)
            refreshPriceText(trial);
        else {
            // Fades from opaque to transparent over 200ms, then plays once more in reverse, so the
            // fade-out and fade-in take 400ms together.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            anim.setRepeatCount(1);
            anim.setRepeatMode(AlphaAnimation.REVERSE);

            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                // The repeat comes when the views are fully transparent, so the text is swapped
                // while nothing shows.
                @Override
                public void onAnimationRepeat(Animation animation) {
                    refreshPriceText(trial);
                }
            };

            anim.setAnimationListener(animationListener);

            // The same animation object runs on both price views, so they fade together and its
            // listener swaps the text once.
            getTxtPrice().startAnimation(anim);
            originalPrice.startAnimation(anim);

        }

    }

    public final void refreshPriceText(boolean trial) {
        // When Debug.reportIf returns true for the null-price check, the text is left as it is.
        boolean isL = Debug.reportIf(price == null);
        if (isL)
            return;

        String priceTxt;

        if (trial) {
            String tmp;
            if (price.getFreeTrialPeriod() != null) {
                // The trial label uses a fixed day count of 7 and is upper-cased.
                tmp = getContext().getString(R.string.go_premium_X_day_trial_button, 7);
                priceTxt = tmp.toUpperCase();
            } else {
                if (price.getIntroductoryPrice() != null) {
                    priceTxt = getContext().getString(R.string.fc_go_premium_message_action_v2);
                } else {
                    priceTxt = getContext().getString(R.string.fc_go_premium_action);
                }
            }
            // Line breaks in the chosen string are removed so the label stays on one line.
            priceTxt = priceTxt.replace("\n", "");
        } else {
            priceTxt = price.getPriceFormatted();
        }

        // The text is set before updatePriceText and fitWidth so that the width is measured on the
        // new text.
        getTxtPrice().setText(priceTxt);

        updatePriceText();
        fitWidth();
    }

    public TextView getTxtPrice() {
        if (txtPrice == null)
            txtPrice = (TextView) findViewById(R.id.price);
        return txtPrice;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // btn_container is looked up from the window's root view, not from this button; its left
        // margin becomes the ribbon's height and its top margin the ribbon's offset.
        View btnContainer = ribbon.getRootView().findViewById(R.id.btn_container);
        MarginLayoutParams containerParams = (MarginLayoutParams) btnContainer.getLayoutParams();
        ribbon.ribbonHeight = containerParams.leftMargin;
        ribbon.ribbonOffset = containerParams.topMargin;

        int w = ribbon.getWidth();
        int h = ribbon.getHeight();

        int iw = btnContainer.getWidth();
        int ih = btnContainer.getHeight();

        // Example: a container height of 120px, left margin 20 and top margin 10 give ribbonWidth
        // 130, ribbonTop 125, ribbonLeft 43 and ribbonRight 41, since integer division rounds
        // down.
        ribbon.ribbonWidth = ih + (ribbon.ribbonHeight / 2);

        ribbon.ribbonTop = ih + (ribbon.ribbonOffset / 2);

        ribbon.ribbonLeft = ribbon.ribbonWidth / 3;

        ribbon.ribbonRight = ribbon.ribbonTop / 3;

        // With those numbers the corner points are (43,0), (130,0), (0,125) and (0,41).
        ribbon.ribbonPoints = new Point[]{
                new Point(ribbon.ribbonLeft, 0),
                new Point(ribbon.ribbonWidth, 0),
                new Point(0, ribbon.ribbonTop),
                new Point(0, ribbon.ribbonRight)
        };

        Point ribbonPoint = ribbon.ribbonPoints[1];

        Point[] leftFold = new Point[3];
        // The left fold goes from (130,0) down by ribbonOffset to (130,10), then left by
        // ribbonHeight to (110,10).
        leftFold[0] = new Point(ribbonPoint);
        leftFold[1] = new Point(ribbonPoint.x, ribbonPoint.y + ribbon.ribbonOffset);
        leftFold[2] = new Point(ribbonPoint.x - ribbon.ribbonHeight, leftFold[1].y);
        ribbon.leftFoldPoints = leftFold;

        ribbonPoint = ribbon.ribbonPoints[2];

        Point[] rightFold = new Point[3];
        // The right fold mirrors this at the left edge: (20,115), (20,125), (0,125) for the same
        // numbers.
        rightFold[0] = new Point(ribbonPoint.x + ribbon.ribbonHeight, ribbonPoint.y - ribbon.ribbonOffset);
        rightFold[1] = new Point(rightFold[0].x, ribbonPoint.y);
        rightFold[2] = new Point(ribbonPoint);
        ribbon.rightFoldPoints = rightFold;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
        updatePriceText();
        fitWidth();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the inner btn view, so the listener fires only for taps inside it, not for
        // taps on the rest of this layout.
        View btn = findViewById(R.id.btn);
        btn.setOnClickListener(l);
    }

    public void setPrice(String value) {
        getTxtPrice().setText(value);
        // With price cleared, a later refreshPriceText returns early and a later setDiscount hides
        // the discounted price.
        price = null;
        fitWidth();
    }

    public void setRibbonText(String ribbonText) {
        ribbon.setRibbonText(ribbonText);
    }
}
