/*
 * Runs the premium plans screen inside one container by swapping inflated layouts: a loading
 * layout, a paged plan showcase with tabs, an error message, or post-purchase promos. Each state
 * goes through inflateLayout, which usually clears the container first, and then rebinds the close
 * button inside the new views. showPlans stores the showcase views in fields and hands pager setup
 * to InitPagerTask on the main handler. refresh takes promos from a queue and sends "back" to the
 * messenger once none are left.
 */
package app.premium;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.analytics.InstallOsPromo;
import app.analytics.InstallOsPromoView;
import app.convert.ConverterClickListener;
import app.tagmanager.TagManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.fenlerel.android.BaseApplication;
import java.util.Arrays;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.PostBuyWelcomePremium;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Premium plans screen, built from layouts inflated into the given container.
 */
public final class GoPremiumPopup implements GoPremiumContract {
   public GoPremiumPopup(ViewGroup container, ActivityMessenger callback) {
        this.container = container;
        this.callback = callback;

        // Both texts are formatted once here, with 0 and an empty string as arguments, and are not
        // updated later in this class.
        personalDaysText = BaseApplication.get().getString(R.string.go_personal_popup_days_free,0);

        monthlyDaysText = BaseApplication.get().getString(R.string.go_premium_days_monthly, "");

        String priceVarient = TagManager.getStringOrEmpty("go-premium-main-price-variant");
        this.priceVariant = priceVarient;

        // The order sets the order in which refresh offers promos: the welcome promo first, then
        // the install promo.
        postBuyProviders = new kotlin.collections.ArrayDeque<>(
                Arrays.asList(new InstallOsPromo[]{new PostBuyWelcomePremium(), new InstallOsPromoView()})
        );

    }

    @Override
    public void showPlans(List<PlanCard> showcaseScreens, int firstScreenPosition) {
        int layoutResId = R.layout.go_premium_prices;
        // reset is false, so views already in the container stay and the price layout is added at
        // index 0 in front of them.
        inflateLayout(layoutResId, false);

        bindCloseButton();

        // These lookups must come after the inflate above; a layout without one of these ids
        // leaves its field null, and a view of another type throws ClassCastException.
        View textView = container.findViewById(R.id.go_premium_viewpager);
        viewPager = (ViewPager2) textView;

        textView = container.findViewById(R.id.tab_layout);
        tabLayout = (TabLayout) textView;

        textView = container.findViewById(R.id.go_premium_button_main);
        this.mainButton = (MaterialButton) textView;

        textView = container.findViewById(R.id.go_premium_button_secondary);
        this.secondaryButton = (MaterialButton) textView;

        textView = container.findViewById(R.id.go_premium_subtitle);
        this.subtitleText = (TextView) textView;

        textView = container.findViewById(R.id.cancel_anytime_description);
        this.cancelAnytimeText = (TextView) textView;

        textView = container.findViewById(R.id.go_premium_save_discount_badge_layout);
        this.saveBadgeLayout = (LinearLayout) textView;

        textView = container.findViewById(R.id.my_plan_button);
        this.myPlanButton = (MaterialButton) textView;

        textView = container.findViewById(R.id.go_premium_description_multiple);
        this.descriptionText = (TextView) textView;

        textView = container.findViewById(R.id.go_premium_save);
        this.saveText = (TextView) textView;

        ViewPager2 view = viewPager;

        View childAt = view.getChildAt(0);

        // ViewPager2 keeps its pages in an internal RecyclerView at child 0; mode 2 is
        // View.OVER_SCROLL_NEVER, which turns off the edge glow.
        RecyclerView recyclerView = (childAt instanceof RecyclerView) ? (RecyclerView) childAt : null;
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(2);
        }

        // Keeps one page on each side of the current one laid out, so the page transformer can act
        // on the neighbours.
        view.setOffscreenPageLimit(1);
        view.setPageTransformer(new GoPremiumPageTransformer(firstScreenPosition, new com.facebook.MultiActionRunnable(this, container, 6)));

        view.setAdapter(new GoPremiumAdapter(showcaseScreens, new WeakReference<>(callback.getActivity())));

        TabLayout tabLayout = this.tabLayout;

        tabLayout.addOnTabSelectedListener(new PremiumTabStyler());

        // Posting delays the page callback, the start position and the tab mediator until a later
        // main-thread turn, after the adapter above is in place.
        Handler mainHandler = BaseApplication.mainHandler;
        Runnable task = new InitPagerTask(this, firstScreenPosition, showcaseScreens);
        mainHandler.post(task);
    }


    @Override
    public void hide() {
        // The assignment must follow the call: inflateLayout with reset true sets loadingView to
        // null, and this line then stores the new loading view.
        loadingView = inflateLayout(R.layout.go_premium_loading, true);
        bindCloseButton();
    }

    @Override
    public void refresh() {
        InstallOsPromo promo;
        // take providers from the queue until one is ready to be shown or the queue runs out
        do {
            promo = null;
            if (!postBuyProviders.isEmpty()) {
                promo = postBuyProviders.removeFirst();
            }
        } while (promo != null && !promo.isCtaClicked());

        // Promos passed over in the loop are already removed, so they are never offered again;
        // with both unready, this call and every later one send "back".
        if (promo != null) {

            inflateLayout(promo.getLayoutRes(), true);
            promo.bind(container, this);
        } else {
            callback.showToast("back");
        }
    }

    @Override
    public void showMessage(String message, String button) {
        // bindCloseButton must follow the inflate, because the close button it looks for lives in
        // the new error layout.
        inflateLayout(R.layout.go_premium_error, true);
        bindCloseButton();
        ((TextView)container.findViewById(R.id.error_message)).setText(message);
        Button b = container.findViewById(R.id.error_button);
        b.setText(button);
        // As in PricingPlansView, the button sends "error" to the messenger.
        b.setOnClickListener(v -> callback.showToast("error"));
    }

    /**
     * Inflates without attaching and then adds at index 0. When reset is false, the new layout
     * therefore comes before the children that are kept. The root of the new layout is returned.
     */
    public View inflateLayout(@LayoutRes int layoutId, boolean reset) {
        if (reset) {
            container.removeAllViews();
            loadingView = null;
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View result = inflater.inflate(layoutId, container, false);
        container.addView(result, 0);
        return result;
    }

    /**
     * findViewById returns the first match in child order, so with stacked layouts the close
     * button in the layout at index 0 is bound; with no close button present this throws
     * NullPointerException.
     */
    public void bindCloseButton() {
        container.findViewById(android.R.id.closeButton)
                .setOnClickListener(new ConverterClickListener(this, 1));
    }

    public final ViewGroup container;

    public String personalDaysText;

    public String monthlyDaysText;

    public final ActivityMessenger callback;
    public TextView subtitleText;

    public LinearLayout saveBadgeLayout;

    public TextView descriptionText;

    public TextView cancelAnytimeText;

    public TextView saveText;

    public MaterialButton mainButton;

    public MaterialButton secondaryButton;

    public MaterialButton myPlanButton;

    public ViewPager2 viewPager;

    public TabLayout tabLayout;

    /**
     * Set only by hide and cleared by every inflate with reset true.
     */
    public View loadingView;

    public kotlin.collections.ArrayDeque<InstallOsPromo> postBuyProviders;

    public final String priceVariant;

}
