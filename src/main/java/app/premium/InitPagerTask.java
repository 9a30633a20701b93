package app.premium;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

/**
 * Posted to the main handler by {@link GoPremiumPopup}: registers the page change
 * callback, moves the {@link ViewPager2} to the start position and attaches the tabs to it.
 */
public final class InitPagerTask implements Runnable {
    public InitPagerTask(GoPremiumPopup owner, int startPosition, List<GoPremiumContract.PlanCard> screens) {
        this.owner = owner;
        this.startPosition = startPosition;
        this.screens = screens;
    }

    @Override
    public void run() {
        GoPremiumPopup popup = owner;
        int position = startPosition;

        List<GoPremiumContract.PlanCard> cards = screens;

        // Registered before the item changes, so the callback receives the selections made below.
        popup.viewPager.registerOnPageChangeCallback(new PlanPageChangeCallback(popup, cards));

        if (position == 0) {
            // start position 0: go to page 1 first, then back to page 0
            popup.viewPager.setCurrentItem(1, true);
            popup.viewPager.setCurrentItem(position, true);
        } else {
            popup.viewPager.setCurrentItem(position, true);
        }

        PremiumTabsConfigurator premiumTabsConfigurator = new PremiumTabsConfigurator(cards);
        TabLayoutMediator mediator = new TabLayoutMediator(popup.tabLayout, popup.viewPager, premiumTabsConfigurator);
        mediator.attach();
    }

    public final GoPremiumPopup owner;
    public final int startPosition;
    public final List<GoPremiumContract.PlanCard> screens;

}
