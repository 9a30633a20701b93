/*
 * Shows the premium screen with views built in code and not inflated from layouts. Each state
 * (plans, a progress spinner, a message) first clears the container. showPlans adds a title and
 * then one bordered vertical card for each PlanCard, with a text line and a button for each of its
 * options. Both refresh and the message button send fixed strings ("back", "error") to the
 * ActivityMessenger.
 */
package app.premium;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import account.ui.OptionClickListener;
import app.drawable.colorful.ColorfulBorderDrawable;
import app.util2.DimensionUtils;
import com.google.android.material.button.MaterialButton;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.types.PricingPlan;

import java.util.List;

public final
class PricingPlansView implements GoPremiumContract {

    public PricingPlansView(ViewGroup container, ActivityMessenger callback) {
       this.container = container;
       this.callback = callback;
    }

    /**
     * firstScreenPosition is not used here; the cards are added in list order.
     */
    public void showPlans(List<PlanCard> showcaseScreens, int firstScreenPosition) {
        container.removeAllViews();

        TextView title = new TextView(container.getContext());
        title.setText(R.string.go_premium_popup_title);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        container.addView(title, -1, -2);

        for (PlanCard memberwise : showcaseScreens) {
            // The value is in pixels and is used as padding on all four sides, not as a margin; 10
            // dp is 20 px at density 2.0.
            int marginDp = DimensionUtils.dpToPx(10.0F);

            LinearLayout card = new LinearLayout(container.getContext());
            // 1 is LinearLayout.VERTICAL, so the text and the buttons stack down the card.
            card.setOrientation(1);

            ColorfulBorderDrawable backgorund = new ColorfulBorderDrawable();
            card.setBackground(backgorund);
            card.setPadding(marginDp, marginDp, marginDp, marginDp);
            container.addView(card, -1, -2);

            TextView text = new TextView(container.getContext());
               String s = null;
                // Only plans with MsConnect origin get the "CURRENT: " prefix; every other plan
                // shows its toString as is.
                if (memberwise.pricingPlan.origin == PricingPlan.Origin.MsConnect) {
                   s = "CURRENT: ";
                } else {
                    s = "";
                }

            text.setText(s + memberwise.pricingPlan.toString());
            text.setMaxLines(2);

            card.addView(text, -1, -2);

            for (PlanOption option : memberwise.options) {
                MaterialButton button = new MaterialButton(container.getContext(), null);
                button.setText(option.price.toString());

                button.setOnClickListener(new OptionClickListener(this, option, 1));

                button.setMaxLines(3);
                card.addView(button, -2, -2);
            }
        }
    }

    public void hide() {
        container.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // 17 is Gravity.CENTER.
        params.gravity = 17;

        ProgressBar view = new ProgressBar(container.getContext());
        view.setLayoutParams(params);
        view.setIndeterminate(true);
        container.addView(view);
    }

    public void refresh() {
        callback.showToast("back");
    }

    public void showMessage(String message, String button) {
        container.removeAllViews();
        TextView textView = new TextView(container.getContext());
        textView.setText(message);
        container.addView(textView, -1, -2);
        MaterialButton btn = new MaterialButton(container.getContext(), null);
        btn.setText(button);

        // ClickHandler type 0 casts its target to PricingPlansView and sends "error" to this
        // view's messenger.
        btn.setOnClickListener(new ClickHandler(this, 0));

        container.addView(btn, -2, -2);
    }

    public ViewGroup container;
    public ActivityMessenger callback;

}
